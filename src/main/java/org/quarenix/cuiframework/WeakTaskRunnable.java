/*
 * Runs tryUpload on a weakly held TextureData, so a queued task does nothing once the texture has
 * been collected.
 */
package org.quarenix.cuiframework;

import java.lang.ref.WeakReference;

class WeakTaskRunnable implements Runnable {
    private final WeakReference ref;

    public WeakTaskRunnable(TextureData data) {
        ref = new WeakReference(data);
    }

    @Override
    public void run() {
        TextureData data = (TextureData) ref.get();
        if (data != null) {
            data.tryUpload();
        }
    }
}
