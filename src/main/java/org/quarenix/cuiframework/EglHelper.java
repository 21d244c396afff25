package org.quarenix.cuiframework;

import android.opengl.GLDebugHelper;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.Writer;
import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * An EGL helper class.
 */

class EglHelper {
  public EglHelper() {
  }

    /**
     * Rebuilds the window surface on the existing context, so initEgl must have run first. Each
     * EGL step is checked with eglGetError and any failure ends in AssertionError after logging.
     */
    public GL createSurface(SurfaceHolder holder) {
        // Release unused textures before the surface is rebuilt
        CuiCore.getInstance().getScene().flushUnused();

        if (surface != null) {
            /*
             * Unbind and destroy the old EGL surface, if
             * there is one.
             */
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            // The surface is unbound before it is destroyed so it is never destroyed while
            // current.
            egl.eglDestroySurface(display, surface);
            int error = egl.eglGetError();
            if (error != EGL10.EGL_SUCCESS) {
                Log.e("Quarenix", "EGL failed to destroy old surface, error:" + error);
                throw new AssertionError();
            }
        }

        // Try several times to create an EGL surface. If out of memory we
        // sleep before retrying.
        int retries = 0;
        // Placeholder error value that is overwritten by the first eglGetError call.
        int error = -1001; // represent generic failure
        while (true) {
            surface = egl.eglCreateWindowSurface(display, config, holder, null);

            error = egl.eglGetError();

            if (error == EGL10.EGL_SUCCESS) {
                break;
            }

            // Any failing error code is retried, not only out-of-memory. That gives 11 attempts
            // with about 1 second between them, so a persistent failure blocks the caller for
            // about 10 seconds before throwing.
            if (retries < 10) {
                // Out of memory, gc and pause
                System.gc();
                Log.e("Quarenix", "OOM creating EGL surface, pausing before retry...");

                try {
                    // An interrupt only shortens this pause. The loop goes on and the interrupt
                    // status is not restored.
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {

                }

                Log.e("Quarenix", "OOM creating EGL surface, retry count " + (retries + 1) + "/" + 10);
            } else {
                break;
            }

            retries++;
        }

        if (error != EGL10.EGL_SUCCESS) {
            Log.e("Quarenix", "EGL failed to create surface, error:" + error);
            throw new AssertionError();
        }

        egl.eglMakeCurrent(display, surface, surface, context);
        error = egl.eglGetError();

        if (error != EGL10.EGL_SUCCESS) {
            Log.e("Quarenix", "EGL failed to bind new surface, error:" + error);
            throw new AssertionError();
        }

        GL gl = context.getGL();

        // The wrapper is held weakly. If it has been collected, get() returns null and wrap
        // throws.
        if (glWrapperRef != null) {
            gl = glWrapperRef.get().wrap(gl);
        }

        GL result = gl;

        // debug flag 1 checks GL errors, flag 2 logs GL calls
        if ((debugFlags & (GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS)) != 0) {
            int configFlags = 0;
            Writer log = null;
            if ((debugFlags & GLSurfaceView.DEBUG_CHECK_GL_ERROR) != 0) {
                configFlags |= GLDebugHelper.CONFIG_CHECK_GL_ERROR;
            }
            if ((debugFlags & GLSurfaceView.DEBUG_LOG_GL_CALLS) != 0) {
                log = new LogWriter();
            }
            // GLDebugHelper wraps the possibly already wrapped GL, so debug checks see the custom
            // wrapper's calls.
            result = GLDebugHelper.wrap(gl, configFlags, log);
        }

        return result;
    }

    /**
     * Display the current render surface.
     * @return false if the EGL context was lost.
     */
    public boolean swap() {
        // Only EGL_CONTEXT_LOST reports failure here. Any other swap error still returns true.
        egl.eglSwapBuffers(display, surface);

        /*
         * Always check for EGL_CONTEXT_LOST, which means the context
         * and all associated data were lost (For instance because
         * the device went to sleep). We need to sleep until we
         * get a new surface.
         */
        return egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
    }

    /**
     * Teardown runs in reverse order of creation: unbind and destroy the surface, then the
     * context, then terminate the display. Each field is nulled so a second call does nothing.
     */
    public void destroy() {
        /*
         * Get rid of our EGL context and surface.
         */

        if (surface != null) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            surface = null;
        }

        if (context != null) {
            egl.eglDestroyContext(display, context);
            context = null;
        }

        if (display != null) {
            egl.eglTerminate(display);
            display = null;
        }
    }

    void setDebugFlags(int debugFlags) {
        this.debugFlags = debugFlags;
    }

    void setGLWrapper(GLWrapper glWrapper) {
        if (glWrapper == null) {
            glWrapperRef = null;
        }
        else {
            glWrapperRef = new WeakReference<GLWrapper>(glWrapper);
        }
    }

    /**
     * The result of eglInitialize is not checked. The surface is cleared so the next createSurface
     * does not destroy a handle from the old display.
     */
    public void initEgl() {
        /*
         *  Get an EGL instance.
         */

        egl = (EGL10) EGLContext.getEGL();

        /*
         *  Get to the default display.
         */

        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        /*
         *  We can now initialize EGL for that display
         */

        int[] version = new int[2];
        egl.eglInitialize(display, version);
        config = configChooser.chooseConfig(egl, display);

        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);

        surface = null;
    }

    /**
     * Requests a depth buffer. The chooser asks for 5-6-5 colour despite its name.
     */
    private final ConfigChooser configChooser = new Rgba4444ConfigChooser(true);

    private EGL10 egl;
    private EGLDisplay display;
    private EGLSurface surface;
    private EGLConfig config;
    private EGLContext context;

    private int debugFlags;
    private WeakReference<GLWrapper> glWrapperRef;

}
