/*
 * Loop run by the cache's cleanup thread: each pass trims the cache if it exceeds BYTE_LIMIT,
 * otherwise schedules a delayed trim, then waits on the cleanupThread monitor until evictIfUnused
 * notifies it. An interrupt makes wait throw, and the catch turns that into a normal exit.
 */
package org.quarenix.cuiframework.cache;

class CacheCleanupRunner implements Runnable {
    final ImageCache cache;

    public CacheCleanupRunner(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        try {
            while(!Thread.currentThread().isInterrupted()) {
                long currentBytes = cache.getCacheSize();

                if(currentBytes > cache.BYTE_LIMIT) {
                    cache.trimCache(currentBytes);
                }
                else {
                    // Start a 60 second timeout in case something is happening
                    cache.scheduleTrim();
                }


                if(cache.cleanupThread != null) {
                    synchronized (cache.cleanupThread) {
                        cache.cleanupThread.wait();
                    }
                }
            }
        }
        catch(Exception e) {
            // Do nothing here
        }
    }

}
