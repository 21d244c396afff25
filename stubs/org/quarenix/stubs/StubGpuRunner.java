// Part of the stand-in for the device's GPU/EGL under Robolectric, not the real thing: this runner
// lets the app in the sandbox reach the stub EGL/GL classes of the test classpath.
package org.quarenix.stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The sandbox leaves javax.* to the test classpath (the stub EGL, android-all's GL10...) but
 * acquires its own copy of opengles.GL, so the stub GL clashes with it (LinkageError). StubGpu is
 * kept out of the sandbox too, or the app would count on a copy of its own.
 */
public class StubGpuRunner extends RobolectricTestRunner {
    private static final String GL = "javax.microedition.khronos.opengles.GL";

    public StubGpuRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The two entries also keep these sandboxes apart from plain RobolectricTestRunner ones.
        InstrumentationConfiguration.Builder b =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                        .doNotAcquireClass(GL)
                        .doNotAcquireClass(StubGpu.class.getName());
        // Built by hand from the builder's fields because build() returns a plain instance,
        // leaving no subclass where shouldAcquire could be overridden.
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
                b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire,
                b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
                b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // Robolectric acquires GL by name before it reads doNotAcquireClass.
                return !name.equals(GL) && super.shouldAcquire(name);
            }
        };
    }
}
