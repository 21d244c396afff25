/*
 * Callback through which a BitmapTask delivers its finished bitmap, which may be null.
 */
package org.quarenix.cuiframework.cache;

import android.graphics.Bitmap;

public interface BitmapTaskListener {
    void onBitmapLoaded(BitmapTask aTaskCompleted, Bitmap aLoadedResult);
}
