/*
 * Queries the item's content URI for the single column named by the item's path, reads the blob in
 * the first row, and decodes it twice: once for bounds only, then with the inSampleSize that
 * BitmapUtils.setSampleSize picks for the item's size. The result goes to setResult, and it is
 * null when the query returns no cursor, no row or a null blob.
 */
package org.quarenix.cuiframework.cache;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.quarenix.cuiframework.CuiCore;
import org.quarenix.cuiframework.cache2.CacheItem;
import org.quarenix.cuiframework.cache2.ContentUriItem;

/**
 * Loads a bitmap from a blob column of a content URI, scaled down for the item's size.
 */
public class ContentImageHandler extends BitmapTask{

    /**
     * One options object is reused across loads and rebuilt lazily after reset clears it.
     */
    private BitmapFactory.Options decodeOptions;

    public ContentImageHandler() {
        decodeOptions = null;
    }


    @Override
    public void reset() {
        decodeOptions = null;
    }

    @Override
    public void load(CacheItem aItem) {
        Bitmap result = null;
        ContentResolver resolver = CuiCore.getInstance().getContext().getContentResolver();

        ContentUriItem cUri = (ContentUriItem) aItem;

        String[] columns = new String[] { cUri.getPath() };

        Cursor data = resolver.query(cUri.getUri(), columns, null, null, null);

        if(data != null) {
            try {
                if (data.moveToFirst()) {
                    byte[] blobData = data.getBlob(0);


                    if(blobData != null) {
                        if (decodeOptions == null) {
                            decodeOptions = new BitmapFactory.Options();
                        }

                        // The bounds-only pass fills outWidth and outHeight without allocating
                        // pixels, which setSampleSize needs before the real decode.
                        decodeOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(blobData, 0, blobData.length, decodeOptions);

                        BitmapUtils.setSampleSize(decodeOptions, cUri.getSize());

                        decodeOptions.inJustDecodeBounds = false;

                        result = BitmapFactory.decodeByteArray(blobData, 0, blobData.length, decodeOptions);
                    }
                }
            }
            finally {
                // Closed in finally, so the cursor is released even if decoding throws.
                data.close();
            }
        }

        setResult(result);
    }
}
