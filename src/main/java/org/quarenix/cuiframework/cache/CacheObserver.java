/*
 * Told by a CachedBitmap whenever an observer is added to it or removed from it.
 */
package org.quarenix.cuiframework.cache;

interface CacheObserver {
    void onObserverAdded(CachedBitmap aObserved);
    void onObserverRemoved(CachedBitmap aObserved);
}
