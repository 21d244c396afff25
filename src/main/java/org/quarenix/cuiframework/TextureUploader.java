/*
 * Collects texture uploads and releases and carries them out later as a Runnable queued on a
 * RenderTarget. Requests wait in two ObjectPools: pendingTextures for bitmaps to load or update,
 * and pendingReleases for textures to free. Each run, under this object's lock, frees every queued
 * texture, uploads one request picked by texture cost, and queues itself again while requests
 * remain. A bitmap whose sides are not powers of two is first copied into a padded power-of-two
 * bitmap that the request owns and recycles.
 */
package org.quarenix.cuiframework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.lang.ref.WeakReference;

final class TextureUploader implements Runnable
{
    private ObjectPool pendingTextures;
    private ObjectPool pendingReleases;
    /**
     * True from the moment a run is queued until it starts, which keeps scheduleRun from queueing
     * this object twice.
     */
    boolean dirty;
    /**
     * Reused canvas for drawing source bitmaps into padded copies; p is its paint.
     */
    private Canvas c;
    private Paint p;
    /**
     * Held weakly, so the uploader does not keep the render target alive.
     */
    private WeakReference callback;

    public TextureUploader(RenderTarget callback)
    {
        pendingTextures=new ObjectPool(5, new TextureRequestFactory(this));
        pendingReleases=new ObjectPool(10, new TextureSlotFactory(this));
        c=new Canvas();
        p=new Paint();
        this.callback=new WeakReference(callback);
    }

    private int nextPowerOfTwo(int x)
    {
        int i;

        // Decrementing first keeps exact powers unchanged: 64 gives 63, smears to 63 and returns
        // 64, while 100 gives 99, smears to 127 and returns 128. An input of 0 returns 0.
        x--;

        //this bit-smear makes all bits to the right of the leftmost '1' set
        for (i=1;i<32;i*=2)
        {
            // Shifts of 1, 2, 4, 8 and 16 together cover all 32 bits.
            x|=x>>i;
        }

        x++;
        return x;
    }

    synchronized public void scheduleRun()
    {
        RenderTarget target;
        if (!dirty)
        {
            dirty=true;
            target=(RenderTarget)callback.get();
            if (target!=null)
                target.queueEvent(this);
        }
    }

    public void queueRelease(Texture sprite)
    {
        TextureSlot slot;

        // Only ready textures take a release slot, and flushReleases frees that slot on the next
        // run.
        if (sprite.ready)
        {
            slot=(TextureSlot)pendingReleases.take();
            slot.sprite=sprite;
            scheduleRun();
        }
        else    //this texture is pending.
        {
            //not uploaded yet: drop any pending upload requests for it
            pendingTextures.releaseMatching(sprite);

        }
    }

    synchronized public boolean uploadBitmap(Bitmap b, Texture tex)
    {
        int w;
        int h;
        int pow2w;
        int pow2h;
        Bitmap pow2;
        TextureRequest req;
        boolean r=false;
        boolean recycleBitmap=false;
        Bitmap.Config config;

        // Without a bitmap, the texture is marked dirty and the call still reports success.
        if (b!=null && c!=null)
        {
            if (b.isRecycled())
            {
                Log.e("uikit", "Texture refreshed with recycled bitmap");
                r=true;
            }
            else
            {
                // Drops older queued requests for this texture, so only the newest bitmap is
                // uploaded.
                pendingTextures.releaseMatching(tex);

                w=b.getWidth();
                h=b.getHeight();

                pow2w=nextPowerOfTwo(w);
                pow2h=nextPowerOfTwo(h);

                // Example: a 100x60 bitmap is copied at 0,0 into a new 128x64 bitmap, while a
                // 64x32 one is used as it is.
                if (pow2w!=w || pow2h!=h)
                {   
                    config=b.getConfig();
                    if (config==null)
                    {
                        // Falls back to ARGB_4444 when the bitmap reports no config.
                        config=Bitmap.Config.ARGB_4444;
                    }
                    
                    try
                    {
                        pow2=Bitmap.createBitmap(pow2w, pow2h, config);
                    }
                    catch (OutOfMemoryError oom)
                    {
                        // The only path that returns false is when there is no memory for the
                        // padded copy, and in that case nothing is queued.
                        return r;
                    }
                    // The source is checked again after the allocation because it can be recycled
                    // in between; each such case is logged and reported as handled.
                    if (b.isRecycled())
                    {
                        Log.e("uikit", "Texture refreshed with recycled bitmap - point 2");
                        return true;
                    }
                    if (pow2.isRecycled())
                    {
                        Log.e("uikit", "Texture refreshed with recycled bitmap - point 3");
                        return true;
                    }
                    try
                    {
                        c.setBitmap(pow2);
                        c.drawBitmap(b, 0, 0, p);
                    }
                    catch (RuntimeException re)
                    {
                        // Bitmap has been recycled before we started drawing it.
                        r=true;
                    }
                    if (r)
                    {
                        Log.e("uikit", "Texture refreshed with recycled bitmap - point 4");
                        return true;
                    }

                    // The padded copy takes the place of b and is owned by the request, so the
                    // caller's bitmap is not recycled here.
                    b=pow2;
                    recycleBitmap=true;
                }

                // naturalSize receives the padded size and bitmapSize the source size, e.g. 128x64
                // and 100x60.
                tex.naturalSize.width=pow2w;
                tex.naturalSize.height=pow2h;
                tex.bitmapSize.width=w;
                tex.bitmapSize.height=h;

                req=(TextureRequest)pendingTextures.take();
                req.set(b, tex, recycleBitmap);
                scheduleRun();
                r=true;
            }
        }
        else
        {
            tex.dirty=true;
            r=true;
        }
        return r;
    }

    /**
     * Queues b, owned by the request, as a region update of a BitmapTile at its origin. Returns
     * false when there is no canvas or an identical request is already queued.
     */
    synchronized public boolean requestTexture(BitmapTile stripe, Bitmap b)
    {
        TextureRequest req;
        int index;
        boolean r;

        if (c==null)
        {
            stripe.dirty=true;
            r=false;
        }
        else
        {
            // Locks the pool itself, the monitor its own methods use, so size and entries stay
            // consistent during the scan.
            synchronized(pendingTextures)
            {
                //check if it's already in the queue
                for (index=pendingTextures.size-1;index>=0;index--)
                {
                    req=(TextureRequest)pendingTextures.get(index);
                    // A duplicate means the same tile, still a region update, with the same bitmap
                    // size and the same origin.
                    if (req.sprite==stripe && req.pending && b.getWidth()==req.bitmap.getWidth() && b.getHeight()==req.bitmap.getHeight() && stripe.getOriginX()==req.offsetX && stripe.getOriginY()==req.offsetY)
                    {
                        return false;
                    }
                }
            }
            req=(TextureRequest)pendingTextures.take();
            req.set(b, stripe, true);
            req.setOffset(stripe.getOriginX(), stripe.getOriginY());
            scheduleRun();
            r=true;
        }
        return r;
    }

    /**
     * Called only from run, under its lock. Works back to front, so the left shift in releaseAt
     * never moves an unvisited slot.
     */
    void flushReleases()
    {
        GlRenderer renderer=CuiCore.renderer;
        Texture tex;
        boolean missLayer;

        for (int i=pendingReleases.size-1;i>=0;i--)
        {
            tex=((TextureSlot)(pendingReleases.get(i))).sprite;

            // When releaseTexture returns false, the texture is reported to the scene's
            // trackUsage.
            missLayer=!renderer.releaseTexture(tex);
            if (missLayer)
            {
                CuiCore.getInstance().getScene().trackUsage(tex);
            }
            pendingReleases.releaseAt(i);
        }
    }

    //uploads one pending texture per call and reschedules itself while requests remain
    @Override
    public void run()
    {
        GlRenderer renderer;
        TextureRequest req;
        TextureRequest tmp;
        boolean hasLower = false;
        int j;
        int nextLow = 0;
        boolean missLayer;

        synchronized (this)
        {
            // Cleared first, so a scheduleRun made during this run queues another one.
            dirty=false;

            renderer=CuiCore.renderer;

            // Until the renderer is initialized, nothing is done and no further run is queued, so
            // requests wait for the next scheduleRun.
            if (renderer.isInitialized())
            {
                flushReleases();

                if (pendingTextures.size==0)
                    return;
                req=(TextureRequest)(pendingTextures.get(0));
                //take the first request of cost 2; otherwise the first of positive cost, else the first one

                for (j=0;j<pendingTextures.size;j++)
                {
                    // Example: for costs 0,1,2,1 the first positive cost picks index 1, then the
                    // loop stops at index 2 with cost 2. For costs 0,0 index 0 stays chosen.
                    tmp=(TextureRequest)(pendingTextures.get(j));
                    if (tmp.sprite.getCost()==2)
                    {
                        req=tmp;
                        hasLower=true;
                        nextLow=j;
                        break;
                    }
                    if (!hasLower && tmp.sprite.getCost()>0)
                    {
                        hasLower=true;
                        nextLow=j;
                        req=tmp;
                    }
                }
                // When no request has a positive cost, a frame is requested from the target.
                if (!hasLower)
                {
                    ((RenderTarget)(callback.get())).requestRender();
                }

                if (req.sprite!=null)
                {
                    // A region request updates the existing texture at its offset and notifies
                    // with 2; otherwise the whole bitmap is loaded, notifies with 1, and a true
                    // result sends the texture to trackUsage.
                    if (req.pending)
                    {
                        renderer.updateTexture(req.bitmap, req.sprite, req.offsetX, req.offsetY);
                        req.sprite.notifyListeners(2);
                        req.sprite.onUploaded();
                    }
                    else
                    {
                        missLayer=renderer.loadTexture(req.bitmap, req.sprite);
                        if (missLayer)
                        {
                            CuiCore.getInstance().getScene().trackUsage(req.sprite);
                        }

                        req.sprite.notifyListeners(1);
                        req.sprite.onUploaded();
                    }
                }
                if (req.recycleBitmap)
                {
                    req.bitmap.recycle();
                    // Setting bitmap to null after recycling stops reset from recycling it a
                    // second time.
                    req.bitmap=null;
                }

                // nextLow is the index of the request just uploaded, so that request and no other
                // is released.
                pendingTextures.releaseAt(nextLow);
                // Only one upload is made per run, and the next one goes into a freshly queued
                // run.
                if (pendingTextures.size>0)
                    scheduleRun();
            }
        }
    }
}
