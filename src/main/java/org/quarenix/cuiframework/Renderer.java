package org.quarenix.cuiframework;

/**
 * Callbacks invoked by the render thread.
 *
 */

public interface Renderer {

    /**
     * Surface created
     */
    void onSurfaceCreated();

    /**
     * Surface has changed.
     */
    void onSurfaceChanged(int width, int height);

    /**
     * Draw the current frame
     */
    void onDrawFrame();

    /**
     * Surface destroyed
     */
    void onSurfaceDestroyed();
}
