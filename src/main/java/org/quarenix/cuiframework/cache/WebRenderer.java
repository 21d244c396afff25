/*
 * Loads pages in an off-screen WebView laid out at 320 by 480 with JavaScript enabled. It turns
 * the finished picture into a half-size bitmap for a weakly held callback. startLoad marks a load
 * in progress, and WebErrorClient may set failed while it runs. WebPictureListener ends the load
 * at full progress by calling onPictureReady. destroy detaches both listeners and the view,
 * leaving webView null for any later call.
 */
package org.quarenix.cuiframework.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.webkit.WebView;

import org.quarenix.cuiframework.CuiCore;

import java.lang.ref.WeakReference;

public class WebRenderer { 

    /**
     * Written by WebErrorClient, read in onPictureReady and cleared only by startLoad.
     */
    public boolean failed;
    /**
     * True from startLoad until the first picture at full progress.
     */
    public boolean loading;
    private WebView webView;
    private WeakReference owner;

    public WebRenderer(WebRenderCallback aOwner) {
        owner = new WeakReference(aOwner);

        Context context = CuiCore.getInstance().getContext();

        assert context != null;

        webView = new WebView(context);
        webView.layout(0, 0, 320, 480);
        webView.setWebViewClient(new WebErrorClient(this));
        webView.setPictureListener(new WebPictureListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void destroy() {
        webView.setWebViewClient(null);
        webView.setPictureListener(null);
        webView.destroy();
        webView = null;
        owner = null;
    }

    public void onPictureReady(Picture aPicture) { 
        // clip the picture to the web view's 320x480 layout
        int width = aPicture.getWidth();
        int height = aPicture.getHeight();

        int rendered_width = Math.min(width, webView.getWidth());
        int rendered_height = Math.min(height, webView.getHeight());

        // For example, a 1000x2000 picture gives a 320x480 bitmap that is then scaled to 160x240.
        // ARGB_4444 stores 2 bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(rendered_width, rendered_height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPicture(aPicture);

        // half size in each dimension
        Bitmap result = Bitmap.createScaledBitmap(bitmap, rendered_width / 2, rendered_height / 2, true);
        // The full-size bitmap is recycled once the scaled copy exists, so only result leaves this
        // method.
        bitmap.recycle();

        // owner is held weakly, so a callback that was collected simply gets nothing.
        WebRenderCallback callback = (WebRenderCallback)owner.get();
        if (callback != null) {
            callback.onRendered(result, failed);
        }
    }


    /**
     * Leaves loading and failed alone, so links followed through WebErrorClient stay part of the
     * current load.
     */
    public void loadUrl(String aUrl) {
        webView.loadUrl(aUrl);
    }

    /**
     * Clearing failed lets a later load error mark only this load as failed.
     */
    public void startLoad(String aUrl) {
        loading = true;
        failed = false;
        loadUrl(aUrl);
    }
}
