/*
 * Cache key for a resource id, used as its hash; it creates ResourceItem instances and copies into
 * a new key with the same id.
 */
package org.quarenix.cuiframework.cache2;

import android.webkit.MimeTypeMap;

public class ResourceKey extends CacheKey
{
	public int resourceId;
	
	public ResourceKey(int resourceId)
	{
		super(resourceId);
		this.resourceId = resourceId;
	}

	@Override
	public CacheItem createItem(MimeTypeMap mimeTypeMap)
	{
		// The MIME map is not needed for resources and is ignored.
		return new ResourceItem(resourceId);
	}
	
	@Override
	protected CacheKey createCopy()
	{
		return new ResourceKey(resourceId);
	}
	
	@Override
	public boolean equals(Object o)
	{
		return hash == o.hashCode()
			&& o instanceof ResourceKey
			&& isSameState( ((ResourceKey)o) )
			&& ((ResourceKey)o).resourceId == resourceId;
	}

	@Override
	public String toString()
	{
		return "CuiResourceData[mResourceId="+resourceId+"]";
	}
	
	
}
