package org.quarenix.cuiframework;

/**
 * Receives an int, the Renderer2 that changed, and an int array.
 */
public interface DataChangeListener {
    void onTransition(final int p0, final Renderer2 p1, final int[] p2);
}
