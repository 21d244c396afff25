/*
 * Body of the cache's loader thread: it repeatedly takes the highest-priority request from the
 * shared pendingQueue, serves it from the PNG file on disk if one decodes, and otherwise hands it
 * to a BitmapTask from the LoaderManager with the cache as its listener. The loop ends on
 * interrupt or once the cache is closing, and an empty queue is waited on until getImage or a
 * retry adds a request and notifies.
 */
package org.quarenix.cuiframework.cache;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;

import org.quarenix.cuiframework.cache2.CacheItem;

class CacheLoaderRunner implements Runnable {
    final ImageCache cache;

    public CacheLoaderRunner(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        try {
            runLoader();
        }
        catch (InterruptedException e) {
            // Nothing to do
        }
    }

    private void runLoader() throws InterruptedException {
        Looper.prepare();

        while (!Thread.currentThread().isInterrupted() && !cache.closing) {
            int size, on, top;
            LoadRequest request = null;

            synchronized (cache.pendingQueue) {
                size = cache.pendingQueue.size();

                if (size > 0) {
                    top = 0;
                    int topIndex = 0;

                    // Pick the pending request with the highest priority
                    for (on = 0; on < size; on++) {
                        int priority = ((LoadRequest) cache.pendingQueue.get(on)).getHolder().getPriority();

                        // A strict comparison keeps the earliest of equal priorities, and if no
                        // priority exceeds 0 the first request is taken: priorities 2, 5, 5 select
                        // index 1.
                        if (priority > top) {
                            top = priority;
                            topIndex = on;
                        }
                    }

                    request = (LoadRequest) cache.pendingQueue.remove(topIndex);
                }
                else {
                    // wait releases the queue lock while blocked; an interrupt here throws
                    // InterruptedException, which ends run.
                    cache.pendingQueue.wait();
                }
            }

            if (request != null) {
                boolean needsLoad = true;
                CacheItem item = request.getItem();

                // buildCachePath writes the file path into the request's buffer, and
                // onBitmapLoaded later saves a fetched result to that same path.
                if (cache.buildCachePath(request.getBuffer(), item.getInfo())) {
                    Bitmap image = BitmapUtils.decodeFile(request.getBuffer().toString());

                    if (image != null) {
                        request.getHolder().setBitmap(image);
                        needsLoad = false;
                    }
                }

                if (needsLoad) {
                    BitmapTask loader = cache.requestPool.takeLoader(request.getItem().getClass());

                    if (loader != null) {
                        loader.setListener(cache);
                        request.setLoader(loader);

                        synchronized (cache.activeRequests) {
                            // Added before fetch so that onBitmapLoaded can match the request by
                            // its loader whenever the result arrives.
                            cache.activeRequests.add(request);
                        }
                        loader.fetch(request.getItem());
                        // A fetched request is recycled later by onBitmapLoaded, not here.
                        continue;
                    }
                    else {
                        Log.e("Brightpath", "Cache#CacheRunner unable to find a handler for key");
                    }
                }

                // Requests served from disk, or left without a handler, go back to the pool here.
                if (cache.requestPool != null) {
                    cache.requestPool.recycleRequest(request);
                }
            }

        }
    }

}
