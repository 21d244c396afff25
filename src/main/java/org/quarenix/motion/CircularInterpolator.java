package org.quarenix.motion;

import org.quarenix.cuiframework.Interpolator;

/**
 * Timing function to interpolate between angles, adding a full turn.
 *
 */
public class CircularInterpolator extends Interpolator
{
    @Override
    public float interpolate( float from, float to, int elapsed, int duration, int type  )
    {
    	// Adds a full turn: from 0 to 90 at half progress gives 225.
    	float delta = 360.0f + to - from;
    	float progress = (float)elapsed / duration;
    	return progress * delta + from;
    }
}
