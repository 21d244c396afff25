/*
 * Cache item for a java.net URI, equal to another only when the URI, size and reflection flag all
 * match.
 */
package org.quarenix.cuiframework.cache2;

import java.net.URI;

public class UriItem extends CacheItem
{
	private URI uri;
	private final ItemInfo info = null;
	
	public UriItem(URI uri)
	{
		super(0);
		this.uri = uri;
	}
	
	public URI getUri()
	{
		return uri;
	}

	@Override
	protected ItemInfo createInfo()
	{
		return info;
	}

	@Override
	public boolean equals(Object o)
	{
		return hash == o.hashCode()
				&& o instanceof UriItem
				&& isSameState(((UriItem)o))
				&& ((UriItem)o).getUri().equals(uri);
	}

}
