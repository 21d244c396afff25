/*
 * Pairs a requested CacheItem with the CachedBitmap the cache hands out for it.
 */
package org.quarenix.cuiframework.cache;

import org.quarenix.cuiframework.cache2.CacheItem;

final class CacheEntry {
    public CacheItem request;
    public CachedBitmap image;

    public CacheEntry() {
    }
}
