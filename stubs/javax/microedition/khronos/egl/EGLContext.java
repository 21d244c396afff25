// Stand-in for the device's GPU/EGL under Robolectric, not the real thing. android-all's
// EGLContext builds com.google.android.gles_jni.EGLImpl, whose native init does not exist on the
// host; this one hands out org.quarenix.stubs.StubGpu instead.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

import org.quarenix.stubs.StubGpu;

public abstract class EGLContext {
    public static EGL getEGL() {
        return StubGpu.EGL;
    }

    public abstract GL getGL();
}
