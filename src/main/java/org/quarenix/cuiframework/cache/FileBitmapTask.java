/*
 * Decodes an image file in two passes with reusable options. The first pass reads only the bounds,
 * and the second does the full decode with a sample size based on the item's size. An
 * OutOfMemoryError in either pass leaves a null result for setResult.
 */
package org.quarenix.cuiframework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.quarenix.cuiframework.cache2.CacheItem;
import org.quarenix.cuiframework.cache2.FileItem;

import java.io.File;

public class FileBitmapTask extends BitmapTask {

    /**
     * Kept across loads and cleared by reset.
     */
    private BitmapFactory.Options decodeOptions;

    @Override
    public void reset() {
        decodeOptions = null;
    }

    @Override
    public void load(CacheItem aItem) {

        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
        }

        File file = ((FileItem)aItem).getFile();
        Bitmap bitmap = null;
        boolean error = false;
        // first pass only reads the bounds
        decodeOptions.inJustDecodeBounds = true;

        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
        } catch (OutOfMemoryError e) {
            error = true;
        }

        // mCancel is set when the decode was cancelled through these options. The full decode is
        // then skipped, and the result stays null because a bounds-only decode returns no bitmap.
        if (!error && !decodeOptions.mCancel) {
            bitmap = null;
            decodeOptions.inJustDecodeBounds = false;
            // The first pass left outWidth and outHeight in decodeOptions, which
            // BitmapUtils.setSampleSize gets together with the item's size.
            BitmapUtils.setSampleSize(decodeOptions, aItem.getSize());

            try {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
            } catch (OutOfMemoryError e) {
            }
        }

        setResult(bitmap);
    }
}
