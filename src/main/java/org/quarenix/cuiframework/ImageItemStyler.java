/*
 * Applies the generic descriptor, then copies four optional image properties onto an ImageItem;
 * absent keys leave the item unchanged.
 */
package org.quarenix.cuiframework;

import org.quarenix.cuiframework.data.DrawParams;

public class ImageItemStyler extends VisualBinder
{
	@Override
	public void applyDescriptor(final Visual v, final VisualDescriptor vd, final DrawParams desc, final int appearance)
	{
		super.applyDescriptor(v, vd, desc, appearance);
		
		// The visual must be an ImageItem and each present property must have the cast type, or a
		// ClassCastException is thrown.
		final ImageItem item = (ImageItem) v;
		Object obj;
		
		if ((obj = vd.properties.get("image-aspect-ratio")) != null)
			item.setAspectRatio((Float) obj);
		
		if ((obj = vd.properties.get("placeholder-id")) != null)
			item.itemIndex = (Integer) obj;
		
		if ((obj = vd.properties.get("image-fit-mode")) != null)
			item.setScaleMode((ScaleMode) obj);
		
		if ((obj = vd.properties.get("thumbnail-size")) != null)
			item.setThumbnailSize((Integer) obj);
	}

}
