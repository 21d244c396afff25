/*
 * Loads texture pixels on a shared pool of five threads from a weakly held CachedBitmap. setSource
 * and invalidate queue loadTask, which calls tryUpload through a weak runnable, and tryUpload
 * hands the bitmap to loadBitmap once it is loaded, retrying a failed upload up to three times.
 * bindSource attaches a bitmap without queueing and arms a one-time skip of the next load.
 * onUploaded queues freeTask, and the priority is the texture's cost.
 */
package org.quarenix.cuiframework;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.quarenix.cuiframework.cache.CachedBitmap;
import org.quarenix.cuiframework.cache.Prioritized;

/**
 * A Texture whose data is loaded asynchronously, in a thread pool,
 * from a {@link CachedBitmap}.
 */
public class TextureData extends Texture implements Prioritized {
    private static final ExecutorService executor;
    static {
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Null means no source; setSource requires it to be null, and releaseSource clears it.
     */
    private WeakReference sourceRef;

    private final Runnable loadTask = new WeakTaskRunnable(this);

    private final Runnable freeTask = new WeakFrameRunnable(this);

    /**
     * Counts consecutive failed loadBitmap calls; if every attempt fails, three retries are queued
     * and the fourth failure only logs, while a success resets the count.
     */
    private int retryCount = 0;
    private boolean skipNextLoad;

    private void releaseSource() {
        if (sourceRef != null) {
            // A collected bitmap has no observers left to remove.
            CachedBitmap cb = (CachedBitmap) sourceRef.get();
            sourceRef = null;
            if (cb != null) {
                cb.removeObserver(this);
            }
        }
    }

    public void setSource(CachedBitmap source) {
        if (sourceRef != null) {
            throw new AssertionError();
        }
        sourceRef = new WeakReference(source);
        executor.execute(loadTask);
    }

    @Override
    public void onFree(boolean reusing) {
        // Only a non-reusing free detaches from the bitmap, so a reused texture keeps its source.
        if (!reusing) {
            releaseSource();
        }
    }

    public boolean hasSource() {
        return sourceRef != null;
    }

    @Override
    void reset() {
        skipNextLoad = false;
        super.reset();
    }

    /**
     * Associate a {@link CachedBitmap} with the texture object
     * so the texture updates when the bitmap is updated/refreshed
     *
     * @param bitmap the bitmap refreshed
     */
    void bindSource(CachedBitmap bitmap) {
        if (sourceRef == null) {
            sourceRef = new WeakReference(bitmap);
            // Nothing is queued here; the flag makes the next tryUpload return without loading,
            // and reset clears it.
            skipNextLoad = true;
        } else if (sourceRef != null && sourceRef.get() != bitmap) {
            throw new AssertionError();
        }
    }

    @Override
    public void invalidate() {
        executor.execute(loadTask);
    }

    @Override
    public int getPriority() {
        return getCost();
    }

    @Override
    public void onUploaded() {
        executor.execute(freeTask);
    }

    void tryUpload() {
        if (skipNextLoad) {
            skipNextLoad = false;
            return;
        }
        if (sourceRef != null) {
            CachedBitmap cb = (CachedBitmap) sourceRef.get();
            if (cb != null && cb.isLoaded()) {
                Bitmap bitmap = cb.getBitmap();
                if (bitmap != null) {
                    if (!loadBitmap(bitmap)) {
                        if (retryCount < 3) {
                            executor.execute(loadTask);
                            retryCount++;
                        } else {
                            Log.e("Quarenix", "Texture cannot be uploaded - max number of retries exceeded");
                        }
                    } else {
                        retryCount = 0;
                    }
                }
            }
        }
    }
}
