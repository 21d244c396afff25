package org.quarenix.cuiframework;

/**
 * Produces a float value from two floats and three ints.
 */
public abstract class Interpolator {
    public abstract float interpolate(final float p0, final float p1, final int p2, final int p3, final int p4);
}
