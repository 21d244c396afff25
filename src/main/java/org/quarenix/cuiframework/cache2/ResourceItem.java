/*
 * Cache item for a resource id, which doubles as its hash; equality also checks size and
 * reflection state.
 */
package org.quarenix.cuiframework.cache2;

public class ResourceItem extends CacheItem
{
	private int resourceId;
	
	public ResourceItem(int resourceId)
	{
		super(resourceId);
		this.resourceId = resourceId;
	}

	public int getResourceId()
	{
		return resourceId;
	}

	@Override
	public boolean equals(Object o)
	{
		return hash == o.hashCode()
			&& o instanceof ResourceItem
			&& isSameState( ((ResourceItem)o) )
			&& resourceId == ((ResourceItem)o).resourceId;
		
	}
}
