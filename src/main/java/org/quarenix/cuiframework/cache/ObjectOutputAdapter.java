/*
 * Presents an ObjectOutput as an OutputStream so Bitmap.compress can write into it. Each write
 * goes straight to the wrapped output, with no buffering here.
 */
package org.quarenix.cuiframework.cache;

import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;

public class ObjectOutputAdapter extends OutputStream {

    private ObjectOutput out;

    public ObjectOutputAdapter(ObjectOutput out) {
        this.out = out;
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
    }

    @Override
    public void write(byte[] buf) throws IOException {
        out.write(buf);
    }

    @Override
    public void write(byte[] buf, int offset, int len) throws IOException {
        out.write(buf, offset, len);
    }
}
