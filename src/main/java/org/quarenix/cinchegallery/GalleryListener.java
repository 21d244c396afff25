package org.quarenix.cinchegallery;

import org.quarenix.cuiframework.cache2.FileKey;

/**
 * Receives the current page's file key when it changes, and a call when paging ends.
 */
public interface GalleryListener
{
	public void onPageChanged(FileKey name);
	public void onFinished();
}
