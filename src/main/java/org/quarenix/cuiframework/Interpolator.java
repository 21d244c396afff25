/*
 * Abstract hook that computes a float from two endpoints, the elapsed time, the total duration and
 * an int type.
 */
package org.quarenix.cuiframework;

public abstract class Interpolator {
    public abstract float interpolate(final float from, final float to, final int elapsed, final int duration, final int type);
}
