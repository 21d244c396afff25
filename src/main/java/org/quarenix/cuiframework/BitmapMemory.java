/*
 * Estimates the pixel memory of a bitmap from its pixel format and dimensions.
 */
package org.quarenix.cuiframework;

import android.graphics.Bitmap;

public class BitmapMemory {
    
    public static long estimateBytes(Bitmap bm) {
        long bytes;
        if (bm != null) {
            long bytesPerPixel;
            Bitmap.Config config = bm.getConfig();
            // ALPHA_8 is one byte per pixel, ARGB_4444 and RGB_565 are two, and ARGB_8888 is four.
            if (config == Bitmap.Config.ALPHA_8) {
                bytesPerPixel = 1;
            } else if (config == Bitmap.Config.ARGB_4444) {
                bytesPerPixel = 2;
            } else if (config == Bitmap.Config.ARGB_8888) {
                bytesPerPixel = 4;
            } else if (config == Bitmap.Config.RGB_565) {
                bytesPerPixel = 2;
            } else {
                // Assume 32-bit color.
                bytesPerPixel = 4;
            }
            // bytesPerPixel is a long, so the product is computed in long arithmetic; a 100x50
            // ARGB_8888 bitmap gives 4 * 50 * 100 = 20000 bytes.
            bytes = bytesPerPixel * bm.getHeight() * bm.getWidth();
        } else {
            // A null bitmap counts as zero bytes.
            bytes = 0;
        }
        return bytes;
    }

}
