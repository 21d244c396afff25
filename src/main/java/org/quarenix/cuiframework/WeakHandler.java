package org.quarenix.cuiframework;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds its owner weakly so that queued messages do not keep an activity alive.
 */
public final class WeakHandler extends Handler {
	private WeakReference owner;
	
	public WeakHandler(final IntCallback owner)
	{
		this.owner = new WeakReference(owner);
	}
		
	public void cancelPending()
	{
		removeMessages(1);
	}

	@Override
	public void handleMessage(final Message msg) {
    	// Throws a NullPointerException if the owner has already been collected.
    	if(msg.what == 1)
    		((IntCallback) owner.get()).onResult(msg.arg1);
    	
    	super.handleMessage(msg);
	}
}
