/*
 * Watches the renderer's WebView for new pictures. Once progress reaches 100 during a load, it
 * stops loading and hands the picture to the renderer, once per load.
 */
package org.quarenix.cuiframework.cache;

import android.graphics.Picture;
import android.webkit.WebView;

class WebPictureListener implements WebView.PictureListener {
    final WebRenderer renderer;

    public WebPictureListener(WebRenderer aWebRenderer) {
       super();
       renderer = aWebRenderer;
    }

    @Override
    public void onNewPicture(WebView webView, Picture picture) {
        if (webView.getProgress() == 100) {
            // loading, set by startLoad, makes later pictures of the same page be ignored.
            if (renderer.loading == true) {
                webView.stopLoading();
                renderer.loading = false;
                renderer.onPictureReady(picture);
            }
        }
    }

}
