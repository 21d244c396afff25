/*
 * One Robolectric test of the engine's lifecycle. Launching starts a GL thread and a cache runner
 * and frames get drawn, pausing stops frames, and resuming restarts them with the screen's
 * container at depth zero. Destroying ends the preloading executor, destroys the web view that an
 * idle web page task renders into and ends every thread the launch started.
 */
package org.quarenix.cinchegallery;

import android.webkit.WebView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quarenix.cuiframework.LayoutState;
import org.quarenix.cuiframework.cache.LoaderManager;
import org.quarenix.cuiframework.cache.WebPageBitmapTask;
import org.quarenix.stubs.GalleryStart;
import org.quarenix.stubs.StubGpu;
import org.quarenix.stubs.StubGpuRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubGpuRunner.class)
public class StartTest {

    /**
     * Engine threads are found by name among all live threads, and removing a set taken before
     * launch leaves only those this launch started.
     */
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
        // The month model's changer thread is added by reflection, so the check at the end covers
        // it too.
        started.add((Thread) Scene.field(Scene.field(Scene.monthPage(controller.get()), "days"), "changerThread"));

        controller.pause();
        // The frame count is read only after 300 ms of pause, and it must not grow during the next
        // 300 ms.
        GalleryStart.runFor(300);
        int paused = StubGpu.framesDrawn();
        GalleryStart.runFor(300);
        assertEquals(paused, StubGpu.framesDrawn());
        controller.resume();
        assertTrue(GalleryStart.waitFor(() -> StubGpu.framesDrawn() > paused, 5000));
        // Each layout pass starts the screen's children at its own depth, so none sinks on a resume.
        assertEquals(0f, ((LayoutState) Scene.field(Scene.screen(controller.get()).carousel.getContainer(), "bounds")).position.depth, 0f);

        ExecutorService preloads = (ExecutorService) Scene.field(Scene.pager(Scene.photoPage(controller.get())), "loader");
        WebView page = null;
        for (Object loader : (List<?>) Scene.field(LoaderManager.getInstance(), "idleLoaders")) {
            if (loader instanceof WebPageBitmapTask) {
                // The renderer of an idle WebPageBitmapTask holds the WebView that must be
                // destroyed when the activity is.
                page = (WebView) Scene.field(Scene.field(loader, "renderer"), "webView");
            }
        }
        controller.pause().stop().destroy();
        assertTrue(preloads.awaitTermination(2, TimeUnit.SECONDS));
        assertTrue(shadowOf(page).wasDestroyCalled());
        for (Thread thread : started) {
            thread.join(2000);
            assertTrue(thread.getName(), !thread.isAlive());
        }
    }
}
