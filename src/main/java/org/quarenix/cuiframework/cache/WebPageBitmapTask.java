/*
 * Loader that renders a web page into a bitmap through its own WebRenderer. load only starts the
 * page. The result arrives later through onRendered, whose setResult wakes the fetch waiting on
 * this task.
 */
package org.quarenix.cuiframework.cache;

import android.graphics.Bitmap;

import org.quarenix.cuiframework.cache2.CacheItem;
import org.quarenix.cuiframework.cache2.WebItem;

public class WebPageBitmapTask extends BitmapTask implements WebRenderCallback { 

    private WebRenderer renderer;

    public WebPageBitmapTask() {
        renderer = new WebRenderer(this);
    }

    @Override
    public void reset() {
        if (renderer != null) {
            renderer.destroy();
            renderer = null;
        }
    }

    @Override
    public void onRendered(Bitmap aResult, boolean aFailed) {
        // A failed render reports null even when a bitmap was captured.
        setResult(aFailed ? null : aResult);
    }

    @Override
    public void load(CacheItem aItem) {
        WebItem item = (WebItem)aItem;
        renderer.startLoad(item.getUrl());
    }
}
