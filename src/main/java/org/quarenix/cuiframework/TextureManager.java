package org.quarenix.cuiframework;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;

import org.quarenix.cuiframework.cache.ImageCache;
import org.quarenix.cuiframework.cache2.CacheItem;
import org.quarenix.cuiframework.cache2.CacheKey;

/**
 * Helper class to manage a set of textures
 * <p>
 */
public class TextureManager implements LayerIndex {


    /*
     * Hard-coded maximum texture cost
     */
    private final static long MAX_CACHED_BYTES = 16 * 1024 * 1024;
    /**
     * Trimming starts above 16 MiB and stops once usage is at or below 15 MiB. The 1 MiB gap keeps
     * it from trimming on every upload.
     */
    private final static long MIN_CACHED_BYTES = 15 * 1024 * 1024;

    /*
     * Pool cache with up to 50 entries
     */
    private ObjectPool cache = new ObjectPool(50, new StateFactory(this));

    /*
     * Image loader
     */
    private ImageCache loader;

    private ArrayList liveTextures = new ArrayList();

    /**
     * Pending textures sorted by order of load
     */
    private LinkedList pending = new LinkedList();

    private boolean destroyed = false;

    public TextureManager(RenderTarget renderer) {
        loader = new ImageCache();
        textureUploader = new TextureUploader(renderer);
    }

    private CacheItem getSizedItem(CacheKey attr, int position) {
        CacheItem sized = attr.createSizedItem(CuiCore.mimeTypes, position);

        if (sized == null) {
            return null;
        }

        return sized;
    }

    /**
     * Layer level reported for the textures this manager listens to.
     */
    @Override
    public int getLayer(Texture loadedAnchor) {
        // Every texture this manager listens to reports layer 3.
        return 3;
    }

    /**
     * Find a anchor with the given index in the pending anchor list.
     */
    synchronized Texture findById(int index) {
        if (destroyed) {
            return null;
        }

        synchronized (pending) {
            for (int xx = 0; xx < pending.size(); xx++) {
                IndexedRef g = (IndexedRef) (pending.get(xx));
                if (g.index == index) {
                    return g.anchor;
                }
            }
        }

        return null;
    }

    /**
     * Load a texture and attach a listener to it.
     *
     * @return the texture, or null once destroyed
     */
    public synchronized Texture load(CacheKey noun, LayerIndex target, int position, boolean threaded) {
        // After destroy, load returns null, and callers must handle that.
        if (destroyed) {
            return null;
        }

        TextureData imageData = null;

        synchronized (cache) {
            CacheItem sized = null;

            /*
             * Try to find the model in our cache
             */
            for (int xx = cache.size - 1; xx >= 0; xx--) {
                StateHolder state = (StateHolder) cache.get(xx);
                CacheKey nounCandidate = state.data;

                // An entry matches only with the same position and an equal key. The cheap hash
                // test comes before equals.
                if (!(position == state.position)) {
                    continue;
                }

                if (!(nounCandidate.hash == noun.hash) || !nounCandidate.equals(noun)) {
                    continue;
                }

                imageData = state.model;

                /*
                 *  Move the entry to the front of the pool
                 */
                cache.releaseAt(xx);

                state = (StateHolder) cache.takeAt(0);
                state.data = nounCandidate;
                state.model = imageData;
                state.position = position;

                sized = getSizedItem(noun, position);
                break;
            }

            if (sized != null && imageData != null) {
                // Reuse the model that exists inside the cache pool.
                synchronized (imageData) {
                    imageData.bindSource(loader.getImage(sized, imageData, imageData.hasSource(), threaded));
                }
            }
            else {
                // New model data, now add to texture cache
                CacheItem item = getSizedItem(noun, position);

                imageData = new TextureData();

                imageData.setSource(loader.getImage(item, imageData, false, threaded));

                final StateHolder state = (StateHolder) cache.takeAt(0);
                // The key is copied, so later changes to the caller's key do not corrupt the
                // cache.
                state.data = noun.copy();
                state.model = imageData;
                state.position = position;
            }
        }

        /*
         * Attach this object reference to the texture
         */
        imageData.addListener(target);

        return imageData;
    }

    /**
     * Release unreferenced cached textures once the total usage
     * exceeds the limit
     */
    synchronized void trimCache() {
        if (destroyed) {
            return;
        }

        long mCost = 0;

        /*
         * Calculate cost of all cached textures
         */
        synchronized (cache) {
            for (int xx = cache.size - 1; xx >= 0; xx--) {
                StateHolder finalState = (StateHolder) cache.get(xx);
                // Cost counts the larger of the current and previous usage, in bytes as estimated
                // at upload.
                mCost += finalState.model.getMaxUsage();
            }
        }

        /*
         * Calculate cost of all live textures
         */

        synchronized (liveTextures) {

            for (int xx = liveTextures.size() - 1; xx >= 0; xx--) {
                mCost += ((Texture) (liveTextures.get(xx))).getMaxUsage();
            }
        }

        boolean success = true;

        if (mCost > MAX_CACHED_BYTES) {
            long freed = 0;
            success = false;

            /*
             * Iterate over cached textures,
             * releasing the unreferenced ones
             * until the usage is low enough.
             */

            synchronized (cache) {

                // Only unreferenced textures are freed, starting from the end of the pool.
                for (int xx = cache.size - 1; xx >= 0; xx--) {
                    final StateHolder context = (StateHolder) cache.get(xx);

                    TextureData texture = context.model;
                    synchronized (texture) {
                        if (texture.refCount == 0) {
                            texture.onFree(false);
                            freed += texture.getMaxUsage();
                            cache.releaseAt(xx);

                            textureUploader.queueRelease(texture);
                        }
                    }

                    // This is checked after every entry, freed or not, so trimming stops as soon
                    // as usage reaches 15 MiB.
                    if (mCost - freed <= MIN_CACHED_BYTES) {
                        success = true;
                        break;
                    }
                }
            }
        }

        // cache is full of textures still in use
        if (!success) {
            Log.e("Quarenix", "Texture manager cannot unload sufficient textures - app has overloaded framework");
            Log.e("Quarenix", "Number of loaded textures: " + cache.size);
        }
    }

    /**
     * Modify a listener.
     */
    @Override
    public void setLayer(Texture loadedAnchor, int since) {
        /*
         *  ignored.
         */
    }

    /**
     * Drops a reference to a texture. Once it is unused, a live texture
     * is released; a cached one is released unless reset is deferred
     * or it is ready.
     *
     * @see Texture
     */
    synchronized void releaseTexture(Texture mTexture, boolean immediateReset) {
        if (destroyed) {
            return;
        }

        // The reference count is decremented before anything else. Only the drop to zero goes on
        // to free the texture.
        if (--(mTexture.refCount) > 0) {
            return;
        }

        mTexture.onFree(immediateReset);

        /*
         * Test if live
         */
        synchronized (liveTextures) {
            for (int xx = liveTextures.size() - 1; xx >= 0; xx--) {
                if (liveTextures.get(xx) != mTexture) {
                    continue;
                }

                // A live texture is always released once unreferenced, whatever immediateReset
                // says.
                liveTextures.remove(xx);
                textureUploader.queueRelease(mTexture);
                return;
            }
        }

        /*
         * Cache state
         */
        if (!immediateReset) {
            synchronized (cache) {
                for (int xx = cache.size - 1; xx >= 0; xx--) {
                    StateHolder holder = (StateHolder) cache.get(xx);
                    if (holder.model != mTexture) {
                        continue;
                    }

                    TextureData texture = holder.model;

                    synchronized (mTexture) {
                        // A cached texture that is not ready is released only when it has no
                        // source. A ready one stays cached for reuse.
                        if (!texture.ready) {
                            if (texture.hasSource()) {
                                throw new AssertionError();
                            }
                            else {
                                cache.releaseAt(xx);

                                textureUploader.queueRelease(mTexture);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /*
     * Preload a set of textures
     */
    synchronized void preload(CacheKey texattr, int index, int position) {
        if (destroyed) {
            return;
        }

        // The manager itself is the listener, which holds the texture until destroy.
        final Texture foregroundTexture = load(texattr, this, position, false);
        synchronized (pending) {
            pending.add(new IndexedRef(foregroundTexture, index));
        }
    }


    public boolean uploadBitmap(Bitmap origin, Texture conversionTarget) {
        if (destroyed) {
            return true;
        }

        // The estimated byte size becomes the current usage before trimming, so the new bitmap
        // counts toward the limit.
        conversionTarget.setLastUsed(BitmapMemory.estimateBytes(origin));

        // Trim the cache before upload
        trimCache();
        return textureUploader.uploadBitmap(origin, conversionTarget);
    }

    public boolean uploadTile(BitmapTile tile, Bitmap bounds) {
        if (destroyed) {
            return true;
        }

        return textureUploader.requestTexture(tile, bounds);
    }

    private TextureUploader textureUploader;

    /*
     * Destroy textures and cache state
     */
    synchronized void destroy() {
        // Runs under the manager lock, so the guarded methods either finish first or see the flag
        // and return early. pending, cache and liveTextures are nulled, so later unguarded calls
        // would throw.
        destroyed = true;

        synchronized (pending) {
            for (int xx = pending.size() - 1; xx >= 0; xx--) {
                IndexedRef ref = (IndexedRef) (pending.get(xx));
                // Removes this manager's listener, which drops the reference taken by preload.
                ref.anchor.removeListener(this);
                ref.anchor = null;
            }

            pending.clear();
            pending = null;
        }

        synchronized (cache) {
            for (int xx = cache.size - 1; xx >= 0; xx--) {
                StateHolder key = (StateHolder) cache.get(xx);

                textureUploader.queueRelease(key.model);
            }

            cache.releaseAll();
            cache = null;
        }

        synchronized (liveTextures) {
            for (int xx = liveTextures.size() - 1; xx >= 0; xx--) {
                textureUploader.queueRelease((Texture) (liveTextures.get(xx)));
            }

            liveTextures.clear();
            liveTextures = null;
        }

        loader.shutdown();
        loader = null;
    }

    private long cachedBytes = 0;

    /**
     * Adds the texture's previous usage to the running total.
     */
    void trackUsage(Texture anchor) {
        cachedBytes += anchor.getPreviousUsage();
    }

    /**
     * Reset referenced cached textures that have a source,
     * release the other cached ones and reset the live textures.
     */
    void evictUnused() {
        // The manager lock is taken before the cache lock, the same order as trimCache, so the two
        // cannot deadlock.
        synchronized (this) {
            synchronized (cache) {
                for (int xx = cache.size - 1; xx >= 0; xx--) {
                    TextureData imageData = ((StateHolder) cache.get(xx)).model;
                    synchronized (imageData) {
                        // Referenced textures with a source are reset so they can be rebuilt. All
                        // other cached textures are freed.
                        if (imageData.refCount != 0 && imageData.hasSource()) {
                            imageData.reset();
                        }
                        else {
                            imageData.onFree(false);

                            cache.releaseAt(xx);

                            textureUploader.queueRelease(imageData);
                        }
                    }
                }
            }
        }

        synchronized (liveTextures) {
            for (int xx = liveTextures.size() - 1; xx >= 0; xx--) {
                final Texture value = (Texture) liveTextures.get(xx);
                value.reset();
            }
        }
    }


    /**
     * Add a texture for tracking only.
     */
    public synchronized void addTexture(Texture textureDrawable) {
        if (destroyed) {
            return;
        }

        synchronized (liveTextures) {
            liveTextures.add(textureDrawable);
        }
    }

    /**
     * Lets each cached texture try its upload.
     */
    synchronized void resetFrames() {
        if (destroyed) {
            return;
        }

        synchronized (cache) {
            for (int xx = cache.size - 1; xx >= 0; xx--) {
                TextureData data = ((StateHolder) cache.get(xx)).model;
                data.tryUpload();
            }
        }
    }

    /**
     * Free a texture immediately if nothing references it.
     */
    synchronized void recycleIfUnused(Texture textureDrawable) {
        if (textureDrawable.refCount == 0) {
            textureDrawable.onFree(true);
        }
    }

    public synchronized void flushUnused() {
        if (destroyed) {
            return;
        }

        synchronized (cache) {
            for (int xx = cache.size - 1; xx >= 0; xx--) {
                TextureData imageData = ((StateHolder) cache.get(xx)).model;
                synchronized (imageData) {
                    if (imageData.refCount == 0) {
                        imageData.onFree(false);

                        // Releases are only queued inside the loop. flushReleases below runs them
                        // together while the cache lock is still held.
                        textureUploader.queueRelease(imageData);
                        cache.releaseAt(xx);
                    }
                }
            }

            textureUploader.flushReleases();
        }
    }

    /**
     * Increments under the manager lock, the same lock releaseTexture uses to decrement.
     */
    synchronized void retain(Texture texture) {
        ++(texture.refCount);
    }

}
