/*
 * WebViewClient for a WebRenderer's view. It marks a load as failed on error and sends every link
 * navigation back through the same renderer.
 */
package org.quarenix.cuiframework.cache;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebErrorClient extends WebViewClient {
    final WebRenderer renderer;

    public WebErrorClient(WebRenderer aWebRenderer) {
       super();
       renderer = aWebRenderer;
    }

    @Override
    public void onReceivedError(WebView aView, int aError, String aDescription, String aUrl) {
        // Sets failed, which WebRenderer reports to the callback.
        renderer.failed = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView aView, String aUrl) {
        // Returning true tells the WebView the app handled the URL. renderer.loadUrl keeps the
        // page in the same view and leaves the failed flag and the loading flag untouched.
        renderer.loadUrl(aUrl);
        return true;
    }
}
