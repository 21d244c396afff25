package org.quarenix.cuiframework;

import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * This class represents the rendering thread.
 * It manages the OpenGl context and drawing queue.
 */
class RenderThread extends Thread implements RenderTarget {


    /**
     * The helper is held weakly, so the caller must keep the EglHelper alive for the thread's
     * lifetime.
     */
    RenderThread(EglHelper eglHelper) {
        super();

        setName("GLThread");

        eglRef = new WeakReference<EglHelper>(eglHelper);
    }

    /**
     * Notify renderer that size changed.
     */
    private final void notifySizeChanged(int w, int h, Renderer r) {
        // The new width and height are stored in CuiCore before the renderer is told.
        CuiCore.surfaceWidth = w;
        CuiCore.surfaceHeight = h;

        r.onSurfaceChanged(w, h);
    }

    /**
     * Runs at most one queued event. The event runs outside the queue lock so it can queue further
     * events without deadlocking.
     */
    private boolean runPendingEvent() {
        Runnable e = null;

        synchronized (events) {
            if (events.size() > 0) {
                e = events.remove(0);
            }
        }

        /*
        * Actually run outside
        * synchronize block
        */
        if (e != null) {
            e.run();

            return true;
        }

        return false;
    }

    /**
     * Every pass runs queued events first, then waits under the monitor until there is work. It
     * then applies surface, initialisation and size changes before drawing.
     */
    private void renderLoop() throws InterruptedException {
        // EGL helper
        eglRef.get().initEgl();
        boolean sizeNotify = true;
        boolean initialisationNotify = true;

        GL10 gl = null;

        while (!exitRequested) {
            /*
             *  Always execute pending actions before rendering
             */
            while (renderRequested && runPendingEvent()) {
                // Each event run while a render is requested refills the frame budget to 3 frames.
                this.frameBudget = 3;
            }

            renderRequested = false;

            /*
             *  Execute a pending action once the budget is used
             *  up or the thread is idle
             */

            if ((frameBudget <= 0) || (this.renderMode == 0)) {
                if (runPendingEvent()) {
                    this.frameBudget = 3;
                }
            }

            /*
             *  Execute remaining actions unless rendering continuously
             */

            while (this.renderMode != 2) {
                if (runPendingEvent()) {
                    continue;
                }

                break;
            }

            if (frameBudget > 0) {
                --frameBudget;
            }

            /*
             * Wait for a change to height and size
             * or for another reason that we should proceed/refresh/store/destroy the EGL
             * surface
             */

            boolean needsSurface = false;
            boolean needsSize = false;
            boolean needsSurfaceDestroy = false;
            int surfaceWidth = 0, surfaceHeight = 0;
            Renderer renderer = null;

            synchronized (this) {
                do {

                    // Destroying the surface happens on this thread, since the EGL context belongs
                    // to it.
                    if (needsDestroy) {
                        needsSurfaceDestroy = true;
                        needsDestroy = false;

                        eglRef.get().destroy();
                        surfaceDestroyed = true;
                    }

                    if (shouldWait()) {
                        // shouldWait is re-checked in the loop condition, so spurious or unrelated
                        // wakeups go back to waiting.
                        wait();
                    }
                } while (shouldWait());

                if (exitRequested) {
                    break;
                }

                needsSurface = sizeDirty;
                surfaceWidth = width;
                surfaceHeight = height;

                sizeDirty = false;

                // a request for one frame is used up here; continuous rendering stays on
                if (renderMode == 1) {
                    renderMode = 0;
                }

                // Grab the renderer
                if (rendererRef != null) {
                    renderer = rendererRef.get();
                }
                else {
                    renderer = null;
                }

                // Finally check for potential
                // size notify
                needsSize =
                        sizeChanged && initialisationNotify == false
                                && !needsSurfaceDestroy
                                && !needsSurface;

                sizeChanged = false;
            }

            /*
             *  Notify the new renderer
             */

            if (needsSize && renderer != null) {
                renderer.onSurfaceCreated();

                notifySizeChanged(surfaceWidth, surfaceHeight, renderer);
            }

            // Grab the current holder
            // and start working with it
            SurfaceHolder holder = (holderRef != null) ? holderRef.get() : null;

            // Without a holder there is nothing to draw on, so the loop returns to waiting.
            if (holder == null) {
                continue;
            }

            /*
             *  Reinitialise EGL after the surface was destroyed.
             */

            if (needsSurfaceDestroy) {
                // destroy() terminated the display, so EGL has to be initialised again before a
                // surface can be created.
                eglRef.get().initEgl();

                needsSurface = true;
                initialisationNotify = true;
            }

            if (needsSurface) {
                gl = (GL10) eglRef.get().createSurface(holder);
                sizeNotify = true;
            }

            if (initialisationNotify) {
                CuiCore.renderer.onSurfaceCreated(gl);

                CuiCore.getInstance().onResume();

                if (renderer != null) {
                    renderer.onSurfaceCreated();
                }

                // Setting this skips drawing on the initialisation pass and makes the next pass
                // run queued events first.
                renderRequested = true;
                initialisationNotify = false;
            }

            if (sizeNotify) {
                if (renderer != null) {
                    notifySizeChanged(surfaceWidth, surfaceHeight, renderer);
                }

                sizeNotify = false;
            }


            /*
             * render the frame
             */
            if ((!renderRequested) && (surfaceWidth > 0) && (surfaceHeight > 0) && (renderer != null)) {
                synchronized (lock) {
                    renderer.onDrawFrame();

                    /*
                     *  Show the new canvas pixels
                     */

                    eglRef.get().swap();
                }
            }
        }

        /*
         *  clean up GL resources
         */

        eglRef.get().destroy();
    }

    /*
     * Returns true while the thread has nothing to do.
     */
    private synchronized boolean shouldWait() {
        /*
         *  Never stall once an exit has been requested.
         */

        if (exitRequested) {
            // Exit always wins, so requestExitAndWait cannot hang on a stalled thread.
            return false;
        }

        /*
         *  Stall the thread if a surface is already destroyed or if no
         *  surface has been designated yet.
         */

        if (surfaceDestroyed || !holderValid) {
            return true;
        }

        /*
         *  Stall if there is nothing to draw and no size change,
         *  pending event or new renderer to handle
         */

        if ((width <= 0) || (height <= 0) || (renderMode == 0)) {
            // With no drawable size or in idle mode, the thread wakes only for a size change, a
            // queued event or a new renderer.
            return !sizeDirty && (events.size() <= 0) && !sizeChanged;
        }

        return false;
    }

    /**
     * Clears the pending render request flag and asks for one more frame.
     */
    @Override
    public synchronized void requestRender() {
        renderRequested = false;
        if (renderMode == 0) {
            renderMode = 1;
        }
        notify();
    }


    /**
     * This is called during onMeasure to pass in the new surface size.
     */
    public void setSize(int w, int h) {
        synchronized (this) {
            width = w;
            height = h;
            sizeDirty = true;
            notify();
        }
    }

    /**
     * Sets the rendering surface
     */
    public void setHolder(SurfaceHolder holder) {
        synchronized (this) {
            holderRef = new WeakReference<SurfaceHolder>(holder);
            holderValid = true;
            notify();
        }
    }

    /**
     * Adds an event to the runnable queue
     */
    @Override
    public void queueEvent(Runnable r) {
        synchronized (events) {
            events.add(r);
        }

        // Notifies under this monitor, not the events lock, because the render thread waits on
        // this.
        synchronized (this) {
            notify();
        }
    }

    /**
     * Set the rendering to a user-supplied renderer
     */
    public synchronized void setRenderer(Renderer renderer) {
        // Wakes the thread so the new renderer is picked up.
        rendererRef = new WeakReference<Renderer>(renderer);
        sizeChanged = true;
        notify();
    }

    /**
     * Sets the current rendering mode.
     */
    @Override
    public void setContinuous(boolean continuous) {
        synchronized (this) {
            renderMode = continuous ? 2 : 1;
            notify();
        }
    }

    /**
     * Asks the thread to destroy the EGL surface.
     */
    public void requestDestroySurface() {
        // Runs onSurfaceDestroyed on the caller's thread, before the render thread destroys EGL.
        Renderer renderer = (rendererRef != null) ? rendererRef.get() : null;
        if (renderer != null) {
            renderer.onSurfaceDestroyed();
        }

        synchronized (this) {
            needsDestroy = true;
            notify();
        }
    }

    /**
     * Reset INTERNAL surface flag
     */
    public void requestResume() {
        synchronized (this) {
            surfaceDestroyed = false;
            needsDestroy = false;
            notify();
        }
    }

    /**
     * Request destroy
     */
    public void requestExitAndWait() {
        Renderer renderer = null;
        if (rendererRef != null) {
            renderer = rendererRef.get();
        }

        if (renderer != null) {
            renderer.onSurfaceDestroyed();
        }

        // don't call this from RenderThread thread or it is a guaranteed
        // deadlock!
        synchronized (this) {
            // Pending events are dropped and never run.
            synchronized (events) {
                events.clear();
            }
            exitRequested = true;
            notify();
        }

        try {
          join();
        } catch (InterruptedException ex) {
            // Restores the interrupt status so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }



    /**
     * Sets the holder to null
     */
    public void clearHolder() {
        synchronized (this) {
            holderRef = null;
            holderValid = false;
            notify();
        }
    }

    @Override public void run() {
        try {
            renderLoop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Queue for events.
    private ArrayList<Runnable> events = new ArrayList<Runnable>();

    private int frameBudget = 3;

    private boolean sizeDirty = true;
    private boolean holderValid;
    private boolean surfaceDestroyed;

    // Lock for handling renderer requests
    public Object lock = new Object();
    private WeakReference<Renderer> rendererRef;
    private boolean renderRequested;

    private boolean exitRequested = false;
    private int width = 0;
    private int height = 0;
    // 2 renders continuously, 1 asks for one more frame, 0 waits for a change
    private int renderMode = 2;
    private boolean needsDestroy;
    private WeakReference<SurfaceHolder> holderRef;
    private WeakReference<EglHelper> eglRef;
    private boolean sizeChanged;
}
