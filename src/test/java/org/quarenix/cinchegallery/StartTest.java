package org.quarenix.cinchegallery;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quarenix.stubs.GalleryStart;
import org.quarenix.stubs.StubGpu;
import org.quarenix.stubs.StubGpuRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(StubGpuRunner.class)
public class StartTest {

    private static Set<Thread> engineThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("GLThread") || thread.getName().equals("CuiCacheRunner")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void theFrameLoopDrawsGoesOnAfterPauseAndEndsOnLeaving() throws Exception {
        Set<Thread> before = engineThreads();
        int frames = StubGpu.framesDrawn();
        ActivityController<QuarenixGallery> controller = GalleryStart.launch();
        assertTrue(GalleryStart.waitFor(() -> StubGpu.framesDrawn() > frames, 5000));
        Set<Thread> started = engineThreads();
        started.removeAll(before);
        assertEquals(2, started.size());
        started.add((Thread) Scene.field(Scene.field(Scene.monthPage(controller.get()), "days"), "changerThread"));

        controller.pause();
        GalleryStart.runFor(300);
        int paused = StubGpu.framesDrawn();
        GalleryStart.runFor(300);
        assertEquals(paused, StubGpu.framesDrawn());
        controller.resume();
        assertTrue(GalleryStart.waitFor(() -> StubGpu.framesDrawn() > paused, 5000));

        controller.pause().stop().destroy();
        for (Thread thread : started) {
            thread.join(2000);
            assertTrue(thread.getName(), !thread.isAlive());
        }
    }
}
