// Stand-in for the device's GPU/EGL under Robolectric, not the real thing: EGL answers success
// with one RGB565 config (depth 16, no stencil), and GL is a proxy that hands out ids and draws
// nothing. It counts frames and textures for the start program to print.
package org.quarenix.stubs;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stands in for EGL and GL without a display: the EGL calls shown here succeed, except
 * eglGetConfigAttrib for unlisted attributes, and contexts share one proxy GL that draws nothing.
 * The only state is three static counters: swaps, generated texture ids, and the last id handed
 * out.
 */
public final class StubGpu implements EGL10 {
    public static final StubGpu EGL = new StubGpu();

    private static final AtomicInteger framesDrawn = new AtomicInteger();
    private static final AtomicInteger texturesUploaded = new AtomicInteger();
    private static final AtomicInteger lastId = new AtomicInteger();

    /** eglSwapBuffers calls. */
    public static int framesDrawn() {
        return framesDrawn.get();
    }

    /** Texture ids handed out by glGenTextures. */
    public static int texturesUploaded() {
        return texturesUploaded.get();
    }

    private static final EGLConfig CONFIG = new EGLConfig() {};

    private static final GL GL = (GL) Proxy.newProxyInstance(StubGpu.class.getClassLoader(),
            new Class<?>[] { GL10.class, GL10Ext.class, GL11.class, GL11Ext.class },
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "glGenTextures":
                    case "glGenBuffers":
                        int[] ids = (int[]) args[1];
                        for (int i = 0; i < (int) args[0]; i++) {
                            // Textures and buffers draw ids from one shared counter, so ids are
                            // never reused; real GL keeps names per object type.
                            ids[(int) args[2] + i] = lastId.incrementAndGet();
                        }
                        if (method.getName().equals("glGenTextures")) {
                            texturesUploaded.addAndGet((int) args[0]);
                        }
                        return null;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return "StubGpu GL";
                    default:
                        // glGetError gives 0 (GL_NO_ERROR), glGetString null.
                        Class<?> type = method.getReturnType();
                        return type.isPrimitive() && type != void.class
                                ? Array.get(Array.newInstance(type, 1), 0) : null;
                }
            });

    private StubGpu() {
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return new EGLDisplay() {};
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        return true;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        // Real EGL reports only configs matching attribList; this always reports one config,
        // whatever is asked.
        numConfig[0] = 1;
        if (configs != null && configSize > 0) {
            configs[0] = CONFIG;
        }
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        switch (attribute) {
            case EGL_RED_SIZE:
            case EGL_BLUE_SIZE:
                value[0] = 5;
                return true;
            case EGL_GREEN_SIZE:
                value[0] = 6;
                return true;
            case EGL_DEPTH_SIZE:
                value[0] = 16;
                return true;
            case EGL_ALPHA_SIZE:
            case EGL_STENCIL_SIZE:
                value[0] = 0;
                return true;
            default:
                return false;
        }
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        return new EGLContext() {
            @Override
            public GL getGL() {
                return GL;
            }
        };
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        return new EGLSurface() {};
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        framesDrawn.incrementAndGet();
        // A display shows a frame at each refresh, 60 times a second; the swap waits for it.
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @Override
    public int eglGetError() {
        // Real EGL returns the last call's error; this always reports success.
        return EGL_SUCCESS;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }
}
