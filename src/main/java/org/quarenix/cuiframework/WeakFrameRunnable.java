/*
 * Asks the engine scene to recycle a texture if it is unused, holding the texture only weakly so
 * that a collected one is skipped.
 */
package org.quarenix.cuiframework;

import java.lang.ref.WeakReference;

class WeakFrameRunnable implements Runnable {
	private final WeakReference ref;
	public WeakFrameRunnable(final TextureData texture)
	{
		ref = new WeakReference(texture);
	}
	
	@Override
	public void run() {
		TextureData td = (TextureData)ref.get();
    	if(td != null)
    		CuiCore.getInstance().getScene().recycleIfUnused(td);
	}
}
