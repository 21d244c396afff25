package org.quarenix.cuiframework.data;

import org.quarenix.cuiframework.cache2.CacheKey;

/**
 * One item of a DrawParams: the CacheKey for each of its named fields.
 */
public abstract class DynamicTypedData
{
	/**
	 * MediaModel items return null for names they do not know.
	 */
	public abstract CacheKey get(String name);
}
