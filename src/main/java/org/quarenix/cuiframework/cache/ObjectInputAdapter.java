/*
 * Presents an ObjectInput as an InputStream so BitmapFactory can decode from it. Each read goes
 * straight to the wrapped input and returns -1 at end of data.
 */
package org.quarenix.cuiframework.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;

public class ObjectInputAdapter extends InputStream {

    private ObjectInput input;

    public ObjectInputAdapter(ObjectInput input) {
        this.input = input;
    }

    @Override
    public int read() throws IOException {
        return input.read();
    }

    @Override
    public int read(byte[] buf) throws IOException {
        return input.read(buf);
    }

    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        return input.read(buf, offset, len);
    }
}
