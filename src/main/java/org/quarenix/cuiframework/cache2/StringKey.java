/*
 * Cache key over a plain string, matched by exact, case-sensitive value and reflection flag; it
 * creates no cache item.
 */
package org.quarenix.cuiframework.cache2;

import android.webkit.MimeTypeMap;

public class StringKey extends CacheKey
{
	public String value;
	
	public StringKey(String value)
	{
		// The hash comes from String.hashCode, so equal strings always share a bucket.
		super(value.hashCode());
		this.value = value;
	}

	@Override
	public CacheItem createItem(MimeTypeMap mimeTypeMap)
	{
		return null;
	}

	@Override
	protected CacheKey createCopy()
	{
		return new StringKey(value);
	}

	@Override
	public boolean equals(Object o)
	{
		return hash == o.hashCode()
			&& o instanceof StringKey
			&& isSameState( ((StringKey)o) )
			&& ((StringKey)o).value.equals(value);
	}
}
