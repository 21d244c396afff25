package org.quarenix.cuiframework;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Container for an image placed and associated coordinates.
 */
public abstract class Texture {

    public Texture() {
    }

    public final Size naturalSize = new Size();
    public final Size bitmapSize = new Size();

    /**
     * A reference count.
     * <p/>
     * Tracks how many drawable primitives are using this texture.
     */
    int refCount = 0;

    /**
     * True once the texture has been given a GL texture id.
     */
    public boolean ready = false;
    int textureId;

    int frameIndex = -1;


    /**
     * Clears readiness and usage history, then hands the texture to the renderer for recycling.
     */
    void reset() {
        ready = false;
        previousUsage = 0;
        currentUsage = 0;
        CuiCore.renderer.unloadTexture(this);
    }

    /**
     * Computes the offsets and draw sizes required to perform the necessary resizing.
     * Called lazily by the getters.
     */
    private boolean layoutDone = false;

    /**
     * Runs once. Later changes to the sizes or aspectRatio are not reflected.
     */
    private void computeLayout() {
        if (!layoutDone) {
            layoutDone = true;
            offsetX = 0;
            offsetY = 0;
            // Draw sizes are fractions of the natural size. For example, a 64-pixel bitmap with a
            // natural size of 128 gives 0.5. A natural size of zero gives Infinity or NaN.
            drawWidth = (float) bitmapSize.width / naturalSize.width;
            drawHeight = (float) bitmapSize.height / naturalSize.height;

            // An aspectRatio of 0 means no correction. Otherwise the longer side is shrunk and
            // centred. The end coordinate becomes the offset plus the span, not the span itself.
            if (aspectRatio != 0f) {
                if (aspectRatio > 1f) {
                    float ar = drawWidth / aspectRatio;

                    if (ar > drawHeight) {
                        ar = drawHeight * aspectRatio;

                        if (ar < drawWidth) {
                            offsetX = (drawWidth - ar) / 2;
                            drawWidth = offsetX + ar;
                        }
                    }
                    else {
                        offsetY = (drawHeight - ar) / 2;
                        drawHeight = offsetY + ar;
                    }
                }
                else {
                    float ar = drawHeight * aspectRatio;

                    if (ar > drawWidth) {
                        ar = drawWidth / aspectRatio;

                        if (ar < drawHeight) {
                            offsetY = (drawHeight - ar) / 2;
                            drawHeight = offsetY + ar;
                        }
                    }
                    else {
                        offsetX = (drawWidth - ar) / 2;
                        drawWidth = offsetX + ar;
                    }
                }
            }
        }
    }

    public void onUploaded() {
    }

    private float offsetX;
    private float drawWidth;
    private float offsetY;
    private float drawHeight;

    /**
     * Sets the GL texture id and marks the texture ready.
     */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
        this.ready = true;
    }

    public float getDrawHeight() {
        computeLayout();
        return drawHeight;
    }

    public float getDrawWidth() {
        computeLayout();
        return drawWidth;
    }

    public float getOffsetY() {
        computeLayout();
        return offsetY;
    }

    public float getOffsetX() {
        computeLayout();
        return offsetX;
    }

    /**
     * The desired aspect ratio
     */
    float aspectRatio;

    /**
     * Keeps two generations of usage, so getMaxUsage covers the current and previous period.
     */
    void rotateUsage() {
        previousUsage = currentUsage;
        currentUsage = 0;
    }

    long getMaxUsage() {
        return Math.max(currentUsage, previousUsage);
    }

    long getPreviousUsage() {
        return previousUsage;
    }

    private long currentUsage, previousUsage;

    void setLastUsed(long mLastUsed) {
        this.currentUsage = mLastUsed;
    }

    /*
     * List of listeners attached to this textures.
     */
    private final ArrayList listeners = new ArrayList();

    /**
     * Each listener added takes one scene reference. It is balanced by releaseListener or
     * removeListener.
     */
    public void addListener(LayerIndex obc) {
        CuiCore.getInstance().getScene().retain(this);

        synchronized (listeners) {
            listeners.add(new WeakReference(obc));
        }
    }

    /**
     * Listeners are held weakly; an entry whose listener was collected is dropped here.
     */
    public void notifyListeners(int since) {
        synchronized (listeners) {
            for (int xx = listeners.size() - 1; xx >= 0; xx--) {
                LayerIndex obc = (LayerIndex) (((WeakReference) (listeners.get(xx))).get());
                if (obc == null) {
                    listeners.remove(xx);
                    continue;
                }
                obc.setLayer(this, since);
            }
        }
    }

    /**
     * The cost is the highest layer any listener reports, or 0 with no listeners. Collected
     * listeners are skipped.
     */
    public int getCost() {
        int value = 0;
        synchronized (listeners) {
            int iListeners = listeners.size();

            for (int xx = 0; xx < iListeners; xx++) {
                LayerIndex obc = (LayerIndex) (((WeakReference) (listeners.get(xx))).get());
                if (obc != null) {
                    value = Math.max(value, obc.getLayer(this));
                }
            }
        }

        return value;
    }

    /**
     * Only the first matching entry is removed. The scene reference is released even when nothing
     * matched.
     */
    private void detach(LayerIndex obc, boolean immediateReset) {
        synchronized (listeners) {

            int iSize = listeners.size();
            for (int yy = 0; yy < iSize; yy++) {
                LayerIndex obcAttached =
                        (LayerIndex) (((WeakReference) listeners.get(yy)).get());
                if (obcAttached == obc) {
                    listeners.remove(yy);
                    break;
                }
            }
        }

        /*
         * Remove from scene
         */
        CuiCore.getInstance().getScene().releaseTexture(this, immediateReset);
    }

    /**
     * Release texture and reset immediately.
     */
    public void releaseListener(LayerIndex obc) {
        detach(obc, true);
    }

    /**
     * Remove the listener and release the reference.
     */
    public void removeListener(LayerIndex obc) {
        detach(obc, false);
    }

    void resetPreviousUsage() {
        previousUsage = 0;
    }

    /**
     * Called when the texture is no longer referenced.
     */
    public void onFree(boolean immediate) {
    }

    /**
     * The bitmap size is recorded before the upload, so the layout uses the real pixel size.
     */
    protected boolean loadBitmap(Bitmap pSource) {
        bitmapSize.width = pSource.getWidth();
        bitmapSize.height = pSource.getHeight();

        return CuiCore.getInstance().getScene().uploadBitmap(pSource, this);
    }

    boolean dirty = false;

}
