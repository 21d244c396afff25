/*
 * Handler that forwards the arg1 of message 1 to an owner held by weak reference, so pending
 * messages do not keep the owner alive.
 */
package org.quarenix.cuiframework;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class WeakHandler extends Handler {
	private WeakReference owner;
	
	public WeakHandler(final IntCallback owner)
	{
		this.owner = new WeakReference(owner);
	}
		
	/**
	 * Removes only pending messages whose what equals 1.
	 */
	public void cancelPending()
	{
		removeMessages(1);
	}

	@Override
	public void handleMessage(final Message msg) {
    	// A message for an owner that has already been collected is ignored.
    	IntCallback callback = (IntCallback) owner.get();
    	if(msg.what == 1 && callback != null)
    		callback.onResult(msg.arg1);
    	
    	super.handleMessage(msg);
	}
}
