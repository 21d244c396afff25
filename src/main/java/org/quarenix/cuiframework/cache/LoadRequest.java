/*
 * Carries one load's item, target holder and loader, along with a cancel flag, a use counter and a
 * reusable text buffer. It cycles through LoaderManager's request pool.
 */
package org.quarenix.cuiframework.cache;

import org.quarenix.cuiframework.cache2.CacheItem;

/**
 * Pooled by LoaderManager; reset() clears fields, the canceled flag and buffer.
 */
final class LoadRequest { 

    private CacheItem item;
    private CachedBitmap holder;
    private BitmapTask loader;

    /**
     * Raised by every isOverLimit call and zeroed by reset.
     */
    public int useCount = 0;
    public boolean canceled = false;

    /**
     * reset empties the buffer but keeps its capacity, so a pooled request reuses the allocation.
     */
    private final StringBuilder buffer = new StringBuilder(100);

    public void reset() {
        item = null;
        holder = null;
        loader = null;
        useCount = 0;
        canceled = false;

        int length = buffer.length();
        if (length > 0) {
            buffer.delete(0, length);
        }
    }

    public void setLoader(BitmapTask aLoader) {
        loader = aLoader;
    }

    public void setItemAndHolder(CacheItem aItem, CachedBitmap aHolder) {
        item = aItem;
        holder = aHolder;
    }

    public StringBuilder getBuffer() {
        return buffer;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    // counts a use; returns true once more than 20 uses have been counted
    public boolean isOverLimit() {
        // The first 20 calls see 0 to 19 and return false. The 21st sees 20 and returns true, as
        // does every later call until reset.
        return useCount++ >= 20;
    }

    public BitmapTask getLoader() {
        return loader;
    }

    public CachedBitmap getHolder() {
        return holder;
    }

    public CacheItem getItem() {
        return item;
    }
}
