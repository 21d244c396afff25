/*
 * Linear timing function: returns from plus the elapsed fraction of duration times the distance to
 * to, so going from 10 to 30 at 150 of 300 gives 20.
 */
package org.quarenix.motion;

import org.quarenix.cuiframework.Interpolator;

/**
 * Timing function to linearly interpolate between input values.
 *
 */
public final class LinearInterpolator extends Interpolator
{
    @Override
    public float interpolate( float from, float to, int elapsed, int duration, int type  )
    {
    	float delta = to - from;
    	float progress = (float)elapsed / duration;
    	assert( progress >= 0 );
    	return progress * delta + from;
    }
}
