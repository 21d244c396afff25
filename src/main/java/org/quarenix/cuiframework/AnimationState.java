/*
 * Records a duration and two one-way flags, started and finished; nothing here clears either flag
 * once it is set.
 */
package org.quarenix.cuiframework;

public class AnimationState
{
	private boolean started, finished;
	private float duration;

	public AnimationState(final float duration)
	{
		this.duration = duration;
	}

	public float getDuration()
	{
		return duration;
	}
	
	public boolean isStarted()
	{
		return started;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public void markStarted()
	{
		started = true;
	}

	public void markFinished()
	{
		finished = true;
	}
}
