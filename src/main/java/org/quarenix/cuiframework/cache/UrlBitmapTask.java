/*
 * Downloads an image with a plain GET and decodes it at full size straight from the response
 * stream, reusing one options object. Any exception leaves a null result. setResult is called only
 * after the connection has been disconnected.
 */
package org.quarenix.cuiframework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.quarenix.cuiframework.cache2.CacheItem;
import org.quarenix.cuiframework.cache2.UriItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

public class UrlBitmapTask extends BitmapTask {

    private BitmapFactory.Options decodeOptions;

    @Override
    public void reset() {
        decodeOptions = null;
    }

    @Override
    public void load(CacheItem aItem) {
        URI uri = ((UriItem)aItem).getUri();
        Bitmap bitmap = null;
        HttpURLConnection connection = null;

        try {
            // Any failure yields a null result; the connection is disconnected either way.
            connection = (HttpURLConnection)uri.toURL().openConnection();
            connection.setRequestMethod("GET");
            // No request body is sent.
            connection.setDoOutput(false);
            connection.connect();
            InputStream in = connection.getInputStream();

            if (decodeOptions == null) {
                decodeOptions = new BitmapFactory.Options();
            }

            // Cleared every time, so the reused options never produce a bounds-only decode.
            decodeOptions.inJustDecodeBounds = false;

            // The Rect receives any padding the image declares and is not read afterwards.
            bitmap = BitmapFactory.decodeStream(in, new Rect(), decodeOptions);
        }
        catch (Exception ex) {
            // malformed uri, connection or stream failure
            bitmap = null;
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        setResult(bitmap);
    }
}
