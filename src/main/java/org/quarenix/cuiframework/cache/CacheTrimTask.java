/*
 * Timer task that scheduleTrim sets up once: when run, it trims the cache if the weakly held owner
 * still exists, is not closing and holds more than BYTE_LIMIT bytes, then clears the weak
 * reference, so it cannot run a second time.
 */
package org.quarenix.cuiframework.cache;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class CacheTrimTask extends TimerTask {
    final ImageCache cache;

    private WeakReference<ImageCache> cacheRef;


    public CacheTrimTask(ImageCache cache, ImageCache owner) {
        this.cache = cache;
        cacheRef = new WeakReference<ImageCache>(owner);
    }


    @Override
    public void run() {
        ImageCache trimTarget = cacheRef.get();
        if(trimTarget != null && !trimTarget.closing) {
            long currentBytes = cache.getCacheSize();
            if (currentBytes > ImageCache.BYTE_LIMIT) {
                cache.trimCache(currentBytes);
            }
        }

        cacheRef.clear();
        cacheRef = null;
    }
}
