/*
 * Decodes a bitmap from a resource id, using the Resources of the context from CuiCore, fetched
 * once when the task is built.
 */
package org.quarenix.cuiframework.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.quarenix.cuiframework.CuiCore;
import org.quarenix.cuiframework.cache2.CacheItem;
import org.quarenix.cuiframework.cache2.ResourceItem;

public class ResourceBitmapTask extends BitmapTask {

    private Resources resources;

    public ResourceBitmapTask() {
        Context context = CuiCore.getInstance().getContext();
        // Checked only when assertions are enabled.
        assert context != null;
        resources = context.getResources();
    }

    @Override
    public void reset() {
        resources = null;
    }

    @Override
    public void load(CacheItem aItem) {
        ResourceItem item = (ResourceItem)aItem;
        // decodeResource returns null for data it cannot decode, and setResult passes that on as
        // the result.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, item.getResourceId());
        setResult(bitmap);
    }
}
