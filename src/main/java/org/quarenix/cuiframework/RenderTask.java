/*
 * A job queued by CanvasRenderable.scheduleRedraw on its worker thread. It holds the visual
 * weakly, so a queued job does not keep the visual alive, and it does nothing once the visual has
 * been collected or marked destroyed. With a pending rectangle it paints into the anchored tile;
 * otherwise it builds a new tile.
 */
package org.quarenix.cuiframework;

class RenderTask implements Runnable {
	
    private final java.lang.ref.WeakReference<CanvasRenderable> owner;
    
	/**
	 * Null selects building a new tile; a rectangle selects uploadTo for that region.
	 */
	private Rect	pending;
	
	//---------------------------------------------------------------------------------

    public RenderTask(CanvasRenderable owner) {
        this.owner = new java.lang.ref.WeakReference<CanvasRenderable>(owner);
    }

	//---------------------------------------------------------------------------------
    
    @Override
    public void run() {
    	
        CanvasRenderable sprite = owner.get();
        if (sprite != null)
        {
        	if (!sprite.destroyed)
        	{
	        	if (this.pending != null)
	    			sprite.uploadTo(pending);
	        	else
	        		sprite.buildTile();
	        }
        }
    }
}
