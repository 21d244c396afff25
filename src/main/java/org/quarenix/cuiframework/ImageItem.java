/*
 * Scaled visual that shows one cached image, loading its texture from the engine scene when it has
 * a cache key and has started. Before start, setController only stores the key and onStart loads
 * it. Once started, a new key loads at once and a null key clears the texture.
 */
package org.quarenix.cuiframework;

import org.quarenix.cuiframework.cache2.CacheKey;

public class ImageItem extends ScaledVisual
{	
	public static final ImageItemStyler styler = new ImageItemStyler();
	private float aspectRatio;
	private int thumbnailSize = 1;

	@Override
	public VisualBinder getBinder() {return styler;}
	
	protected ImageItem(final int layer)
	{
		super(layer);
		this.animated = true;
	}

	private ImageItem(){
		this(-4);
	}
	
	public static ImageItem create()
	{
		return new ImageItem();
	}
	
	private void requestImage()
	{
		Texture tex = CuiCore.getInstance().getScene().load(getController(), this, thumbnailSize, (thumbnailSize == 3));
		
		//If the aspect ratio was set prior to the load, keep it
		//otherwise, let it be loaded from the cache
		if(aspectRatio != 0)
			tex.aspectRatio = aspectRatio;
		
		this.setAnchor(tex);
	}
	
	public void setAspectRatio(final float ar)
	{
		this.aspectRatio = ar;
	}
	
	public void setThumbnailSize(int s)
	{
		this.thumbnailSize = s;
	}

	@Override
	public synchronized void setController(CacheKey controller)
	{
		super.setController(controller);
		
		if(controller == null)
			this.setAnchor((Texture) null);
		else if(isStarted())
			requestImage();
	}
	
	@Override
	public final void onStart()
	{
		if(getController() != null)	
			requestImage();
	}
	
	public void reloadImage()
	{
		requestImage();
	}
	
	@Override
	public void reset()
	{
		// Restores the defaults set by the fields and constructor: no aspect ratio, animated, and
		// thumbnail size 1.
		super.reset();
		aspectRatio = 0;
		animated = true;
		thumbnailSize = 1;
	}
}
