/*
 * Base for visuals that draw themselves with an Android Canvas into a bitmap that becomes a
 * texture. setSize must be called first, because rendering needs a texture size. scheduleRedraw
 * queues a RenderTask on one worker thread shared by all instances; the task either builds a new
 * BitmapTile and anchors this visual to it, or paints into the tile that is already anchored.
 * onDestroy sets destroyed, so tasks still queued then skip their work. Sizing, rendering,
 * destruction and reset synchronize on the instance, so a render never sees a half-updated size.
 */
package org.quarenix.cuiframework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CanvasRenderable extends ScaledVisual
{
	//---------------------------------------------------------------------------------
	
	/**
	 * Texture buffer dimensions (powers of two) and the content size.
	 */
	
	protected int		textureWidth = -1;
	protected int		textureHeight = -1;
	
	/**
	 * Content size is what the caller asked for; the texture size above is that size rounded up.
	 */
	protected int		contentWidth = -1;
	protected int		contentHeight = -1;
	
	//---------------------------------------------------------------------------------
	
	/**
	 * Set once the object is destroyed; pending render tasks then do nothing.
	 */
	
	boolean		destroyed;
	
	//---------------------------------------------------------------------------------
	
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	//---------------------------------------------------------------------------------
	
	public CanvasRenderable(int layer)
	{
		super(layer);
	}

	//---------------------------------------------------------------------------------
	
	protected abstract void paint(Canvas canvas);
	
	private synchronized Bitmap renderToBitmap()
	{
	    Bitmap result = null;
	    
	    // -1 means setSize has not been called since creation or reset; no bitmap is produced and
	    // callers receive null.
	    if (this.textureWidth == -1)
	    {
			assert false;
		}
		else if (this.isCacheable())
		{
	        // The bitmap is as large as the texture, not the content; ARGB_4444 uses two bytes per
	        // pixel.
	        result = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_4444);
	        // Clearing to fully transparent keeps the area outside the painted content transparent
	        // in the texture.
	        result.eraseColor(Color.argb(0, 0, 0, 0));	
	        this.paint(new Canvas(result));
	    }
	    
	    return result;
	}
	
	//---------------------------------------------------------------------------------------
    //  Bake the widget to a bitmap and upload it into the anchored tile.
	
	void uploadTo(Rect bounds)
	{
		// uploadTo needs an anchor that is a BitmapTile, such as the one buildTile sets up.
		Texture parent = activeAnchor();
		
		if (parent != null)
		{
			if (parent instanceof BitmapTile)
			{
				BitmapTile tile = (BitmapTile)parent;
				Bitmap bitmap = renderToBitmap();
				if (bitmap != null)
					tile.uploadRegion(bounds, bitmap);
			}
			else
				assert false;
		}
		else
			assert false;
	}
		
	//------------------------------------------------------------------------
	
	private static final int nextPowerOfTwo(int value)
	{
		// Decrementing first keeps exact powers unchanged, and the shifts by 1, 2, 4, 8 and 16
		// copy the top set bit into every lower bit; 100 becomes 99, then 127, then 128, while 64
		// becomes 63, stays 63, and returns 64.
		value--;
		for (int i = 1; i < 32; i <<= 1)
			value = value | value >> i;
		return value + 1;
	}    	
	
	//------------------------------------------------------------------------

	protected boolean isCacheable() { return true; }
	
	//---------------------------------------------------------------------------------
	
	/**
	 * Set the content size; the texture size is rounded up to powers of two.
	 */
	
	public synchronized final void setSize(int width, int height)
	{
		// A zero or negative size throws AssertionError directly, so it fails even when Java
		// assertions are disabled.
		if (width > 0 && height > 0)
		{
			this.textureWidth = nextPowerOfTwo(width);
			this.textureHeight = nextPowerOfTwo(height);
			
			this.contentWidth = width;
			this.contentHeight = height;
		}
		else
			throw new AssertionError();
	}
	
	//---------------------------------------------------------------------------------
	
	public final void scheduleRedraw()
	{
        worker.execute(new RenderTask(this));
	}
	
	//---------------------------------------------------------------------------------

	void buildTile()
	{
		Bitmap bitmap = renderToBitmap();
		if (bitmap != null)
		{
			BitmapTile tile = new BitmapTile(bitmap);
			// The tile's natural size is the power-of-two texture size, not the content size.
			tile.naturalSize.width = this.textureWidth;
			tile.naturalSize.height = this.textureHeight;
			// This visual listens to the tile, so it receives the tile's state notifications.
			tile.addListener(this);
			setAnchor(tile);
		}
	}
	
	//---------------------------------------------------------------------------------
	
	@Override
	public void onStart()
	{
		// Starting or restarting queues a redraw instead of painting on the calling thread.
		scheduleRedraw();
	}
	
	//--------------------------------------------------------------------
	
	@Override
	public void onRestart()
	{
		scheduleRedraw();
	}
	

	//--------------------------------------------------------------------

	@Override
	synchronized protected void onDestroy()
	{
		// The flag is set under the same lock as renderToBitmap, before the base teardown, so
		// tasks that run afterwards skip their work.
		destroyed = true;
		super.onDestroy();
	}
    
    //------------------------------------------------------------------------

	@Override
	public synchronized void reset() {
		super.reset();
		// Reset returns the object to the unsized state, so setSize is needed again, and clears
		// destroyed so it can render once more.
		textureWidth = textureHeight = -1;
		contentWidth = contentHeight = -1;
		destroyed = false;
	}	
}
