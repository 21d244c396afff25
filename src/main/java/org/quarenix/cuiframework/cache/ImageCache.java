/*
 * Holds every bitmap the UI asks for in a most-recently-used list of CacheEntry records and fills
 * them in the background. getImage returns a CachedBitmap at once, showing a loading placeholder
 * for the item's class, and queues a LoadRequest. The loader thread serves that request from a PNG
 * file under the cache directory or through a BitmapTask, and onBitmapLoaded saves and installs
 * the result or retries. Observer counts decide what may go: trimCache drops unobserved entries
 * once the total passes BYTE_LIMIT, driven by the cleanup thread and a 60 second timer. shutdown
 * must come last, because it nulls the shared lists.
 */
package org.quarenix.cuiframework.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.quarenix.cuiframework.CuiCore;
import org.quarenix.cuiframework.Insets;
import org.quarenix.cuiframework.cache2.CacheItem;
import org.quarenix.cuiframework.cache2.ContentUriItem;
import org.quarenix.cuiframework.cache2.ImageFileItem;
import org.quarenix.cuiframework.cache2.ItemInfo;
import org.quarenix.cuiframework.cache2.ResourceItem;
import org.quarenix.cuiframework.cache2.WebItem;

/**
 * Cache of CachedBitmaps keyed by CacheItem, most recently used first. Each bitmap counts its
 * observers; entries with no observers may be evicted or trimmed.
 */
public class ImageCache implements CacheObserver, Prioritized, BitmapTaskListener {

    /**
     * Total bytes above which the cleanup thread or the timer task trims the cache.
     */
    public static final int BYTE_LIMIT = 4 * 1024 * 1024;
    /**
     * Stopping point for trimCache: trimming ends once the estimated size falls below 3 MiB.
     */
    public static final int BYTE_BUFFER = 3 * 1024 * 1024;


    private List<CacheEntry> entries;
    /**
     * Created lazily by evictIfUnused; its monitor also serves as the wake-up signal for
     * CacheCleanupRunner.
     */
    public Thread  cleanupThread;
    private Timer cleanupTimer;
    private TimerTask trimTask;
    private Map<Class, CachedBitmap> loadingPlaceholders;
    private Map<Class, CachedBitmap> errorPlaceholders;
    private CachedBitmap defaultPlaceholder;
    private List<Thread> loaderThreads = new ArrayList<Thread>();
    /**
     * Static so that the static buildCachePath can use it; only the constructor sets it, so paths
     * depend on an ImageCache having been created.
     */
    private static String cacheDirectory;

    /**
     * Requests waiting for the loader thread; its own monitor guards it and carries the notify
     * from getImage and onBitmapLoaded.
     */
    public List pendingQueue;
    /**
     * Requests whose BitmapTask is running, matched back by loader identity in onBitmapLoaded.
     */
    public List activeRequests;
    /**
     * Set first by shutdown; the loader loop, evictIfUnused and the trim task check it before
     * doing work.
     */
    public boolean closing;
    public LoaderManager requestPool;


    public ImageCache() {
        cacheDirectory = Environment.getExternalStorageDirectory() + "/Acme/";
        // A .nomedia file tells Android's media scanner to skip the folder, so the cached PNGs
        // stay out of media listings.
        File ignorer = new File(cacheDirectory, ".nomedia");
        try {
            ignorer.getParentFile().mkdirs();
            ignorer.createNewFile();
        }
        catch(IOException e){
        }


        requestPool = LoaderManager.getInstance();
        entries = new ArrayList<CacheEntry>();
        pendingQueue = new ArrayList<LoadRequest>();
        activeRequests = new ArrayList<LoadRequest>();
        loadingPlaceholders = new HashMap<Class, CachedBitmap>();
        errorPlaceholders = new HashMap<Class, CachedBitmap>();

        Context context = CuiCore.getInstance().getContext();
        assert(context != null);
		// Resource ids for the placeholders come from the Insets fields: weight for the default,
		// left and top for the loading and error images of file, resource and content items, and
		// right and bottom for web items.
		Insets insets = CuiCore.getInstance().getPlaceholderIds();

        defaultPlaceholder = new CachedBitmap(BitmapFactory.decodeResource(context.getResources(), insets.getWeight()), this);
        defaultPlaceholder.addObserver(this);
        setPlaceholders(ImageFileItem.class, BitmapFactory.decodeResource(context.getResources(), insets.getLeft()), BitmapFactory.decodeResource(context.getResources(), insets.getTop()));
        setPlaceholders(ResourceItem.class,  BitmapFactory.decodeResource(context.getResources(), insets.getLeft()), BitmapFactory.decodeResource(context.getResources(), insets.getTop()));
        setPlaceholders(WebItem.class, BitmapFactory.decodeResource(context.getResources(), insets.getRight()), BitmapFactory.decodeResource(context.getResources(), insets.getBottom()));
        setPlaceholders(ContentUriItem.class, BitmapFactory.decodeResource(context.getResources(), insets.getLeft()), BitmapFactory.decodeResource(context.getResources(), insets.getTop()));

        // The loop runs once, so a single CacheLoaderRunner thread serves the queue.
        for (int on=0; on<1; on++){
            Thread runner = new Thread(new CacheLoaderRunner(this));
            runner.setName("CuiCacheRunner");
            runner.setPriority(Thread.MAX_PRIORITY);
            loaderThreads.add(runner);
            runner.start();
        }

    }

    private CachedBitmap getLoadingPlaceholder(Class type) {
        CachedBitmap holder = loadingPlaceholders.get(type);

        return (holder == null ? defaultPlaceholder : holder);
    }


    /**
     * A null bitmap, as from a failed resource decode, is skipped, which leaves that class on the
     * fallback placeholders. Each stored placeholder gets the cache itself as an observer.
     */
    private void setPlaceholders(Class clazz, Bitmap loadingPlaceholder, Bitmap errorPlaceholder) {
        if(loadingPlaceholder != null) {
            CachedBitmap image = new CachedBitmap(loadingPlaceholder, this);
            image.addObserver(this);
            loadingPlaceholders.put(clazz, image);
        }

        if(errorPlaceholder != null) {
            CachedBitmap image = new CachedBitmap(errorPlaceholder, this);
            image.addObserver(this);
            errorPlaceholders.put(clazz, image);
        }
    }


    /**
     * Replaces the contents of path with the cache file path for info, and returns false when info
     * is null or the category folder cannot be created. For example, category thumbs, sizeLabel S,
     * reflected true and key abc give <cacheDirectory>/thumbs/S_REF_abc.png, and a key already
     * ending in .png gets no second suffix.
     */
    public static boolean buildCachePath(StringBuilder path, ItemInfo info) {
        boolean result = false;

        if(info != null) {
            /* Make sure the category folder exists. */
            File categoryFolder = new File(cacheDirectory, info.category);
            if (categoryFolder.exists() || categoryFolder.mkdirs()) {

                int length = path.length();
                if (length > 0) {
                    path.delete(0, length);
                }

                path.append(categoryFolder.getAbsolutePath());
                path.append("/");

                path.append(info.sizeLabel);
                path.append("_");
                if (info.reflected) {
                    path.append("REF");
                    path.append("_");
                }
                path.append(info.key);

                if (!info.key.endsWith(".png")) {
                    path.append(".png");
                }

                result = true;
            } else {
                assert (false);
            }
        }

		return result;
	}





    /**
     * Fallback order: the error placeholder for the class, then its loading placeholder, then the
     * default.
     */
    private CachedBitmap getErrorPlaceholder(Class type) {
        CachedBitmap holder = errorPlaceholders.get(type);

        return (holder == null ? getLoadingPlaceholder(type) : holder);
    }


    /**
     * Runs when a bitmap loses its last observer. It removes the entry only if that bitmap's
     * request is still waiting in pendingQueue, so a queued load is dropped before it starts;
     * entries that are loading or loaded stay for trimCache. Afterwards the cleanup thread is
     * started if needed and woken to check the total size.
     */
    private void evictIfUnused(CachedBitmap finished) {

        if(!closing) {
            // Locks are taken in the order entries, pendingQueue, bitmap; trimCache also takes
            // entries before the request lists.
            synchronized (entries) {
                // If there was an outstanding request, try to cancel it
                synchronized (pendingQueue) {

                    for(int on=pendingQueue.size()-1; on>=0;on--) {
                        LoadRequest request = (LoadRequest) pendingQueue.get(on);

                        if(request.getHolder() == finished) {

                            synchronized (finished) {
                                if(finished.observerCount == 0) {
                                    boolean evictResult = false;

                                    for(int i=entries.size()-1; i>=0; i--) {
                                        CacheEntry current = entries.get(i);
                                        if(current.image == finished) {
                                            entries.remove(i);
                                            evictResult = true;
                                            break;
                                        }
                                    }

                                    if(!evictResult) {
                                        // Every queued holder should have an entry, because
                                        // getImage adds the two together.
                                        throw new AssertionError();
                                    }

                                    pendingQueue.remove(on);
                                    requestPool.recycleRequest(request);
                                }
                            }
                            break;
                        }
                    }
                }
            }

            if(cleanupThread == null) {
                cleanupThread = new Thread(new CacheCleanupRunner(this));
                cleanupThread.start();
            }

            // If the runner is not waiting yet the notify is lost, which does no harm because each
            // pass checks the size before it waits.
            synchronized (cleanupThread) {
                cleanupThread.notify();
            }
        }
    }


    /**
     * Returns the cached holder for an equal request and moves it to the front, or else creates a
     * holder showing the loading placeholder and queues a load for it. On a hit a background
     * request adds no observer, but a new entry always observes listener. cancelOnFailure marks
     * the queued request canceled, which in onBitmapLoaded keeps its result from being saved to
     * disk.
     */
    public synchronized CachedBitmap getImage(CacheItem request, Prioritized listener, boolean isBackGroundRequest, boolean cancelOnFailure) {
        CachedBitmap result = null;
        boolean newEntry = false;

        synchronized(entries) {
            for(int i=0, size=entries.size(); i<size; i++) {
                CacheEntry entry = entries.get(i);

                // The hash fields are compared first as a quick filter, and equals decides the
                // match.
                if(entry.request.hash == request.hash) {
                    if(entry.request.equals(request)) {
                        result = entry.image;

                        // Shuffle this item to the top of the list
                        entries.remove(i);
                        // Moving the entry to index 0 keeps the least recently used entries at the
                        // end, where trimCache starts.
                        entries.add(0, entry);

                        if(!isBackGroundRequest) {
                            result.addObserver(listener);
                        }

                        break;
                    }
                }
            }

            if(result == null) {
                newEntry = true;

                result = new CachedBitmap(getLoadingPlaceholder(request.getClass()), this);
                CacheEntry entry = new CacheEntry();
                entry.request = request;
                entry.image = result;

                entries.add(0, entry);
                result.addObserver(listener);
            }
        }

        if(newEntry) {
            // Queued outside the entries lock; notify wakes the loader thread if it is waiting on
            // an empty queue.
            synchronized (pendingQueue) {
                LoadRequest requester = requestPool.obtainRequest();
                requester.setItemAndHolder(request, result);
                if(cancelOnFailure) {
                    requester.cancel();
                }
                pendingQueue.add(requester);
                pendingQueue.notify();
            }
        }

        return result;
    }

    /**
     * Stops the loader threads and the cleanup thread, waiting up to one second for each, cancels
     * the timer, and removes the cache as listener of running loaders. It then releases every
     * entry and placeholder and shuts down the LoaderManager. The lists are nulled, so no other
     * method should be called afterwards.
     */
    public void shutdown() {
        // Set before the interrupts so that the loader loop also exits through its closing check.
        closing = true;

        while(loaderThreads.size() > 0) {
            Thread thread;


            thread = loaderThreads.remove(0);

            try {
                thread.interrupt();
                thread.join(1000);

                if (thread.isAlive()) {
                    Log.e("Brightpath", "Cache Runner Did Not Exit Cleanly");
                }
            }
            catch (InterruptedException e) {
                // Nothing to do
            }
        }

        loaderThreads.clear();
        loaderThreads = null;

        if(cleanupThread != null) {
            try {
                cleanupThread.interrupt();
                cleanupThread.join(1000);

                if (cleanupThread.isAlive()) {
                    Log.e("Brightpath", "Cache Cleanup Did Not Exit Cleanly");
                }
            }
            catch (InterruptedException e) {
                // Nothing to do
            }
            cleanupThread = null;
        }

        if (cleanupTimer != null)
        {
            cleanupTimer.cancel();
            cleanupTimer = null;
        }

        this.trimTask = null;
        synchronized (this) {
            LoadRequest request;

            for(int on=0, size=activeRequests.size(); on<size; on++) {
                request = (LoadRequest) activeRequests.get(on);
                request.getLoader().setListener(null);
            }

            activeRequests.clear();
            activeRequests = null;

            pendingQueue.clear();
            pendingQueue = null;

            for(int on=0, size = entries.size(); on<size; on++) {
                entries.get(on).image.release();
            }

            entries.clear();
            entries = null;

            Collection<CachedBitmap> images = loadingPlaceholders.values();

            for(CachedBitmap image : images) {
                image.release();
            }

            loadingPlaceholders.clear();
            loadingPlaceholders = null;

            images = errorPlaceholders.values();

            for(CachedBitmap image : images) {
                image.release();
            }

            errorPlaceholders.clear();
            errorPlaceholders = null;

            defaultPlaceholder.release();
            defaultPlaceholder = null;

            requestPool.shutdown();
            requestPool = null;
        }
    }

    
    /**
     * Walks entries from the least recently used end, evicting each unobserved bitmap and
     * cancelling its running or queued request, until startingBytes minus the evicted bytes falls
     * below BYTE_BUFFER. Example: from 5 MiB, evicting 1.5 MiB leaves 3.5 MiB and the walk goes
     * on, and a further 1 MiB leaves 2.5 MiB, so it stops. Observed entries are skipped, but the
     * check still runs after each one.
     */
    public synchronized void trimCache(long startingBytes) {
        long bytes;
        long removed = 0;

        synchronized (entries) {
            for(int on=entries.size()-1; on>=0; on--) {
                CacheEntry entry = entries.get(on);
                CachedBitmap image = entry.image;

                if(image.observerCount <= 0) {
                    bytes = image.evict();
                    removed += bytes;

                    boolean foundRequest = false;

                    // If there was an outstanding request, try to cancel it
                    synchronized (activeRequests) {
                        Iterator requestIter = activeRequests.iterator();

                        while(requestIter.hasNext()) {
                            LoadRequest request = (LoadRequest) requestIter.next();

                            if(request.getHolder() == image) {
                                foundRequest = true;
                                // Removing the listener keeps a late result from being delivered
                                // for the evicted holder.
                                request.getLoader().setListener(null);

                                activeRequests.remove(request);
                                requestPool.recycleRequest(request);
                                break;
                            }
                        }
                    }

                    if(!foundRequest) {
                        synchronized (pendingQueue) {
                            Iterator pendingIter = pendingQueue.iterator();
                            while(pendingIter.hasNext()) {
                                LoadRequest request = (LoadRequest) pendingIter.next();

                                if(request.getHolder() == image) {
                                    pendingQueue.remove(request);
                                    requestPool.recycleRequest(request);
                                    break;
                                }
                            }
                        }
                    }

                    // Only remove if it isn't still in use
                    entries.remove(on);
                }

                long newSize = startingBytes - removed;
                if(newSize < BYTE_BUFFER) {
                    break;
                }
            }
        }
    }


    @Override
    public synchronized void onObserverAdded(CachedBitmap cachedBitmap) {
        cachedBitmap.observerCount++;
    }


    /**
     * Matches the finished loader to its active request. A successful result is saved to the built
     * cache path unless canceled; a failed one is requeued until isOverLimit reports the retries
     * used up, then the error placeholder is shown.
     */
    @Override
    public void onBitmapLoaded(BitmapTask completed, Bitmap image) {
        LoadRequest request = null;

        Iterator requestIterator;

        synchronized (activeRequests) {
            requestIterator = activeRequests.iterator();

            while(requestIterator.hasNext()) {
                LoadRequest search = (LoadRequest) requestIterator.next();
                if(search.getLoader() == completed) {
                    request = search;
                    completed.setListener(null);
                    activeRequests.remove(request);
                    break;
                }
            }
        }

        if(request != null) {
            CachedBitmap holder = request.getHolder();
            CacheItem item = request.getItem();

            if(image != null) {
                // Saving needs the path that buildCachePath wrote into the buffer on the loader
                // thread.
                if(!request.isCanceled() && request.getBuffer().length() > 0) {
                    BitmapUtils.saveToPath(image, request.getBuffer().toString());
                }

                holder.setBitmap(image);

                if(requestPool != null) {
                    requestPool.recycleRequest(request);
                }


            }
            else {
                if(!request.isOverLimit()) {
                    synchronized (pendingQueue) {
                        // The same request goes back on the queue, so the loader thread checks the
                        // disk file again before it fetches a second time.
                        pendingQueue.add(request);
                        pendingQueue.notify();
                    }
                }
                else {
                    Log.e("Brightpath", "Failed to cache image, retries exceeded - using error image instead");
                    // The holder keeps its identity for observers and is pointed, through
                    // setParent, at the error placeholder or its fallback.
                    holder.setParent(getErrorPlaceholder(item.getClass()));
                    requestPool.recycleRequest(request);
                }
            }
        }
        else {
            // No active request matches this loader, so nothing will hold the bitmap and it is
            // recycled.
            if(image != null) {
                image.recycle();
            }
        }
    }


    /**
     * Sums getSize over every entry, and returns 0 once shutdown has nulled the list.
     */
    public synchronized long getCacheSize() {
        long result = 0;

        if(entries != null) {
            synchronized (entries) {
                for (int on = 0, cacheSize = entries.size(); on < cacheSize; on++) {
                    CacheEntry item = entries.get(on);
                    result += item.image.getSize();
                }
            }
        }

        return result;
    }


    /**
     * At zero observers the bitmap goes to evictIfUnused, which drops it only while its load is
     * still queued.
     */
    @Override
    public synchronized void onObserverRemoved(CachedBitmap cachedBitmap) {
        cachedBitmap.observerCount--;

        if(cachedBitmap.observerCount <= 0) {
            evictIfUnused(cachedBitmap);
        }
    }

    @Override
    public void invalidate() {

    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Creates the timer lazily and schedules a CacheTrimTask 60 seconds ahead only while trimTask
     * is null, so repeated calls do not stack tasks.
     */
    public void scheduleTrim() {
        if (cleanupTimer == null)
        {
            cleanupTimer = new Timer();
        }

        if(trimTask == null){
            trimTask = new CacheTrimTask(this, this);
            cleanupTimer.schedule(trimTask, 60000);
        }
    }
}
