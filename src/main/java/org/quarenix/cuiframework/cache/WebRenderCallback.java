/*
 * Receives a renderer's captured bitmap together with whether an error was seen during that load.
 */
package org.quarenix.cuiframework.cache;

import android.graphics.Bitmap;

public interface WebRenderCallback {
    void onRendered(Bitmap aCaptured, boolean aFailed);
}
