/*
 * A texture built from a bitmap that registers itself with the scene when it is constructed.
 * uploadRegion crops a bitmap to a rectangle and hands the crop to the scene, counting each upload
 * the scene accepts as pending. notifyListeners lowers that count when it is told state 2.
 */
package org.quarenix.cuiframework;

import android.graphics.Bitmap;

public class BitmapTile extends Texture {
 
	private int 			pendingUploads;
	
	private int originX;
	private int originY;

    //----------------------------------------------------------------------------------
    /**
     * Create a texture from the given bitmap and register it with the scene.
     */
    
    protected BitmapTile(Bitmap bitmap)
    {
    	// The bitmap is loaded before the texture is added to the scene.
    	loadBitmap(bitmap);
    	CuiCore.getInstance().getScene().addTexture(this);
    }

    //----------------------------------------------------------------------------------
    
    public final int getOriginX() {
    	return originX;
    }
    
    @Override
    public void notifyListeners(int state)
    {
    	// State 2 balances the increment made in uploadRegion when the scene accepted an upload.
    	if (state == 2)
    		pendingUploads--;
    	super.notifyListeners(state);
    }

	//-----------------------------------------------------------------------
	// Upload the part of the bitmap inside the given rectangle.

    public final void uploadRegion(Rect rect2, Bitmap bitmap)
    {
    	int c = bitmap.getWidth();
    	int r = bitmap.getHeight();
    	
    	// A rectangle whose origin lies at or beyond the bitmap's right or bottom edge uploads
    	// nothing and leaves the origin unchanged.
    	if (rect2.origin.x < c && rect2.origin.y < r)
    	{
	    	// The crop is clipped to the bitmap; with a bitmap 100 wide, origin.x 80 and a
	    	// rectangle 64 wide, cq = min(64, 20) = 20.
	    	int cq = Math.min(rect2.size.width, c - rect2.origin.x);
	    	int rq = Math.min(rect2.size.height, r - rect2.origin.y);
	
	    	// The origin records the position of the most recent upload and is read back through
	    	// getOriginX and getOriginY.
	    	originX = rect2.origin.x;
	    	originY = rect2.origin.y;
	
	    	Bitmap subtile = Bitmap.createBitmap(bitmap, rect2.origin.x, rect2.origin.y, cq, rq);
	    	CuiCore core = CuiCore.getInstance();
	
	    	// The count rises only when uploadTile reports success.
	    	if (core.getScene().uploadTile(this, subtile))
	    		pendingUploads++;
    	}
    }
    
	//-----------------------------------------------------------------------

    public final int getOriginY()
	{
		return originY;
	}
	
}
