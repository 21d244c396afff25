package org.quarenix.cuiframework;

/**
 * Paints into a float array using a LayoutState and an int.
 */
public abstract class Painter {
    public abstract void paint(final LayoutState p0, final float[] p1, final int p2);
}
