package org.quarenix.cuiframework;

/**
 * A callback that receives an int value.
 */
public interface IntCallback {

    /**
     * Delivers a single int result.
     */
    public void onResult(int value);

}
