package org.quarenix.cuiframework;

/**
 * Receives an int, the Animatable that changed, and an int array.
 */
public interface DataChangeListener {
    void onTransition(final int p0, final Animatable p1, final int[] p2);
}
