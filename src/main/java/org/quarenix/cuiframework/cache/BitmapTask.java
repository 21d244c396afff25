/*
 * Base for loaders that turn a CacheItem into one bitmap and hand it to a weakly held listener. A
 * caller sets a listener and then calls fetch. fetch records its thread, runs the subclass's load
 * and waits on the task's monitor unless setResult already ran on that same thread. The result may
 * be swapped for a reflected copy. It then goes to the listener, or is recycled if the listener
 * was collected, and the task returns itself to LoaderManager.
 */
package org.quarenix.cuiframework.cache;

import android.graphics.Bitmap;

import org.quarenix.cuiframework.cache2.CacheItem;

import java.lang.ref.WeakReference;

abstract public class BitmapTask {

    private Bitmap bitmap;
    public boolean ready;

    private WeakReference listener;
    /**
     * Id of the thread inside fetch. setResult compares against it so that a load finishing
     * synchronously on that thread skips notify, since nobody is waiting yet.
     */
    private long threadId;

    public abstract void reset();

    // may be called from any thread; wakes fetch() when called from another thread
    protected synchronized void setResult(Bitmap aResult) {
        ready = true;
        bitmap = aResult;
        if (Thread.currentThread().getId() != threadId) {
            notify();
        }
    }

    public void setListener(BitmapTaskListener aListener) {
        if (aListener == null) {
            listener = null;
        }
        else {
            listener = new WeakReference(aListener);
        }
    }

    public abstract void load(CacheItem aItem);

    // blocks until load() has delivered its result through setResult
    public final synchronized void fetch(CacheItem aItem) {

        if (listener == null) {
            throw new IllegalStateException("Can't get without observing");
        }

        if (listener.get() != null) {
            threadId = Thread.currentThread().getId();

            load(aItem);

            if (!ready) {
                try {
                    // wait releases this task's lock. Because fetch is synchronized, a setResult
                    // from another thread blocks until this point, so its notify cannot be missed.
                    wait();
                } catch (InterruptedException ex) {
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                    return;
                }
            }

            // Reflected items get a mirror image appended; the source bitmap is recycled and replaced.
            if (bitmap != null && aItem.isReflected()) {
                Bitmap reflection = BitmapUtils.appendReflection(bitmap, 0.5f, 5);
                bitmap.recycle();
                bitmap = reflection;
            }

            // Cleared before handing on, so the same task can be fetched again later.
            ready = false;
            BitmapTaskListener callback = null;
            if (listener != null) {
                callback = (BitmapTaskListener)listener.get();
            }

            if (callback != null) {
                callback.onBitmapLoaded(this, bitmap);
            }
            else if (bitmap != null) {
                bitmap.recycle();
            }

            // The task keeps no reference once the bitmap has gone to the listener or been
            // recycled.
            bitmap = null;
            // Pooled loader types are put back in the idle list here; other types are dropped by
            // LoaderManager.
            LoaderManager.getInstance().returnLoader(this);
        }
    }
}
