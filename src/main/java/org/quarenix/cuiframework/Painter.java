/*
 * Abstract hook that paints from a LayoutState and a float array, reading from a start offset.
 */
package org.quarenix.cuiframework;

public abstract class Painter {
    public abstract void paint(final LayoutState state, final float[] values, final int start);
}
