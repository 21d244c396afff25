/*
 * Cache item for a content URI and its path, equal to another only when the URI, the path, the
 * size and the reflection flag all match.
 */
package org.quarenix.cuiframework.cache2;

import android.net.Uri;

public class ContentUriItem extends CacheItem
{
	private Uri uri;
	private String path;
	private ItemInfo info;
	
	protected ContentUriItem(Uri uri, String path)
	{
		super(0);
		this.uri = uri;
		this.path = path;
	}

	public Uri getUri()
	{
		return uri;
	}
	
	@Override
	protected ItemInfo createInfo()
	{
		return info;
	}
	
	public String getPath()
	{
		return path;
	}
	
	@Override
	public boolean equals(Object o)
	{
		return o instanceof ContentUriItem
			&& isSameState(((ContentUriItem)o))
			&& uri.equals(((ContentUriItem)o).uri)
			&& path.equals(((ContentUriItem)o).path);
	}


}
