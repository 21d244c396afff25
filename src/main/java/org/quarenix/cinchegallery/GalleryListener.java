package org.quarenix.cinchegallery;

import org.quarenix.cuiframework.cache2.FileKey;

/**
 * Receives the image a long press on the photo page asks to share, and a call when a date is
 * chosen on the month page.
 */
public interface GalleryListener
{
	public void onShareImage(FileKey image);
	/**
	 * Takes no argument, so the chosen date is not passed here.
	 */
	public void onDayChosen();
}
