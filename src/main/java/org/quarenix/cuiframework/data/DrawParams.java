package org.quarenix.cuiframework.data;

import android.content.Context;

/**
 * Data behind a widget and its tiles: each holder retains it and releases it when destroyed, and
 * each one showing starts it. It runs while any holder shows and is released with the last one.
 */
public abstract class DrawParams
{
	private final Object countLock = new Object();
	private int retained;
	private int started;

	public abstract int size();

	public abstract DynamicTypedData getItem(int index);

	public final void retain()
	{
		// The callbacks run while countLock is held.
		synchronized (countLock)
		{
			retained++;
		}
	}

	public final void release(Context context)
	{
		synchronized (countLock)
		{
			if (--retained == 0)
				onRelease(context);
		}
	}

	public final void start(Context context)
	{
		synchronized (countLock)
		{
			// Only the first start calls onResume: three starts then three stops give one onResume
			// and one onPause.
			if (started++ == 0)
				onResume(context);
		}
	}

	public final void stop(Context context)
	{
		synchronized (countLock)
		{
			// A stop with nothing started is ignored, so started never drops below zero.
			if (started > 0 && --started == 0)
				onPause(context);
		}
	}

	protected void onRelease(Context context)
	{
	}

	protected void onPause(Context context)
	{
	}

	protected void onResume(Context context)
	{
	}
}
