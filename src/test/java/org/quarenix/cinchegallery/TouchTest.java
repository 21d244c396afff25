/*
 * Robolectric tests that drive the gallery through touch events on the engine's surface view and
 * through the back key. They cover dragging the month page, tapping an entry to open its pictures,
 * swiping and flinging the photo strip, selecting, pinch-zooming and panning a picture, long-press
 * sharing and the order of steps the back key takes. Each test calls start, which scans a picture
 * folder, launches the activity, looks up the pages and strip by reflection and runs the engine
 * for a second. Each gesture then runs the engine long enough for its animation to settle before
 * the checks.
 */
package org.quarenix.cinchegallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quarenix.carousel.PreloadingPager;
import org.quarenix.stubs.GalleryStart;
import org.quarenix.stubs.StubGpuRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fingers on the engine's surface view, and the back key, as a user gives them. */
@RunWith(StubGpuRunner.class)
public class TouchTest {
    private ActivityController<QuarenixGallery> controller;
    private View surface;
    private MonthPage month;
    private PhotoPage photo;
    /**
     * The photo pager's pageLayout, whose expanded, scale and offset fields show selection, zoom
     * and pan.
     */
    private Object strip;

    private void start(File pictures) throws Exception {
        GalleryStart.scan(pictures);
        controller = GalleryStart.launch();
        surface = GalleryStart.surfaceView(controller.get());
        month = Scene.monthPage(controller.get());
        photo = Scene.photoPage(controller.get());
        strip = Scene.field(Scene.pager(photo), "pageLayout");
        GalleryStart.runFor(1000);
    }

    @After
    public void leave() {
        controller.pause().stop().destroy();
    }

    private int carouselPage() {
        return Scene.screen(controller.get()).carousel.getCurrentPage();
    }

    /**
     * A single-pointer event at the current shadowed clock time, with the gesture's down time so
     * that down, move and up belong to one gesture.
     */
    private MotionEvent event(long down, int action, int x, int y) {
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    private void pinch(long down, int action, int count, MotionEvent.PointerProperties[] fingers,
            MotionEvent.PointerCoords[] at) {
        // The long form of obtain carries every pointer's id and coordinates, and count says how
        // many entries of the arrays are used.
        surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, fingers, at,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A finger down at the first point, moved through the others a step apart, then lifted. */
    private void stroke(int step, int... xy) throws Exception {
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        // Coordinates come in x, y pairs, so i steps by two, and the last pair is where the finger
        // lifts.
        for (int i = 2; i < xy.length; i += 2) {
            // The clock moves by the step exactly, so the finger's speed is the same on any machine.
            ShadowSystemClock.advanceBy(Duration.ofMillis(step));
            surface.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        }
        surface.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
        // 600 ms of engine time lets the animation that follows a lift finish.
        GalleryStart.runFor(600);
    }

    private void tapCentre() throws Exception {
        // Step 0 and a single point make a down and an up at (180, 400) with no move between them.
        stroke(0, 180, 400);
    }

    @Test
    public void aDragMovesTheMonthPageAndATapOnAnEntryVibratesAndShowsItsFirstPicture() throws Exception {
        start(new File("stubs/pictures"));
        // A 70 px drag up over 150 ms moves the month page forward one entry, to index 1.
        stroke(150, 180, 450, 180, 380);
        assertEquals(1, month.currentIndex());
        tapCentre();
        assertEquals(1, carouselPage());
        // Entry 0 holds three pictures, so entry 1 starts at picture 3 of the strip.
        assertEquals(3, photo.currentIndex());
        assertEquals(50, shadowOf((Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds());
    }

    @Test
    public void aCancelledDragEndsAsALiftedOneDoes() throws Exception {
        start(new File("stubs/pictures"));
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 180, 450));
        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        surface.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 180, 380));
        surface.dispatchTouchEvent(event(down, MotionEvent.ACTION_CANCEL, 180, 380));
        GalleryStart.runFor(600);
        assertEquals(1, month.currentIndex());
        // The next drag is measured from its own start, so a drag down goes back a page.
        stroke(150, 180, 200, 180, 270);
        assertEquals(0, month.currentIndex());
    }

    @Test
    public void aSwipeTurnsThePhotoStripOnePictureAndAFlingFurther() throws Exception {
        start(new File("stubs/pictures"));
        tapCentre();
        assertEquals(0, photo.currentIndex());
        // A 70 px swipe from right to left over 150 ms turns one picture forward, and the reverse
        // stroke turns back.
        stroke(150, 250, 400, 180, 400);
        assertEquals(1, photo.currentIndex());
        stroke(150, 180, 400, 250, 400);
        assertEquals(0, photo.currentIndex());
        // The same distance in 20 ms is a fling and moves three pictures, from 0 to 3.
        stroke(20, 250, 400, 120, 400);
        assertEquals(3, photo.currentIndex());
    }

    @Test
    public void aTapSelectsTheCentrePictureThenAPinchZoomsAndADragPans() throws Exception {
        start(new File("stubs/pictures"));
        tapCentre();
        // The first tap opens the strip, and the second selects the centre picture.
        tapCentre();
        assertTrue((Boolean) Scene.field(strip, "expanded"));

        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        at[0].x = at[1].x = 180;
        at[0].y = 300;
        at[1].y = 500;
        // Shifting the pointer index into the action marks the second finger, index 1, as the one
        // going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        pinch(down, MotionEvent.ACTION_DOWN, 1, fingers, at);
        pinch(down, MotionEvent.ACTION_POINTER_DOWN | second, 2, fingers, at);
        // Each of the five steps moves each finger 20 px outward, so the gap grows from 200 px to
        // 400 px at 30 ms intervals.
        for (int i = 1; i <= 5; i++) {
            GalleryStart.runFor(30);
            at[0].y = 300 - 20 * i;
            at[1].y = 500 + 20 * i;
            pinch(down, MotionEvent.ACTION_MOVE, 2, fingers, at);
        }
        pinch(down, MotionEvent.ACTION_POINTER_UP | second, 2, fingers, at);
        pinch(down, MotionEvent.ACTION_UP, 1, fingers, at);
        GalleryStart.runFor(300);
        // Doubling the finger gap is expected to leave the zoom above 1.5.
        assertTrue((Float) Scene.field(strip, "scale") > 1.5f);

        // Two 20 px steps on each axis pan the zoomed picture 40 px right and 40 px down, and the
        // strip does not turn, so picture 0 stays current.
        stroke(50, 180, 400, 200, 420, 220, 440);
        assertEquals(40, Scene.field(strip, "offsetX"));
        assertEquals(40, Scene.field(strip, "offsetY"));
        assertEquals(0, photo.currentIndex());
    }

    @Test
    public void aLongPressOnAPictureVibratesAndOffersToSendItsFile() throws Exception {
        start(new File("stubs/pictures"));
        // The drag and the tap open entry 1, whose first picture is b2.
        stroke(150, 180, 450, 180, 380);
        tapCentre();
        ShadowVibrator vibrator = shadowOf((Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE));
        assertFalse(vibrator.isVibrating());
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 180, 400));
        // Holding the finger still makes the long press fire while the finger is still down.
        assertTrue(GalleryStart.waitFor(vibrator::isVibrating, 1000));
        surface.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 180, 400));

        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", file.getScheme());
        assertTrue(file.getPath(), new File(file.getPath()).getName().startsWith("b2"));
    }

    @Test
    public void backUnselectsThenReturnsToThePicturesDateEntryThenCloses() throws Exception {
        start(new File("stubs/pictures"));
        tapCentre();
        // Three swipes move from picture 0 to picture 3, the first picture of the second date.
        stroke(150, 250, 400, 180, 400);
        stroke(150, 250, 400, 180, 400);
        stroke(150, 250, 400, 180, 400);
        assertEquals(3, photo.currentIndex());
        tapCentre();
        assertTrue((Boolean) Scene.field(strip, "expanded"));

        // The first back only unselects the picture and stays on the strip.
        controller.get().onBackPressed();
        assertFalse((Boolean) Scene.field(strip, "expanded"));
        assertEquals(1, carouselPage());
        assertFalse(controller.get().isFinishing());

        controller.get().onBackPressed();
        assertEquals(0, carouselPage());
        // Back from the strip returns to the month page on the entry that holds the current
        // picture, entry 1.
        assertEquals(1, month.currentIndex());
        assertFalse(controller.get().isFinishing());

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void afterBackFromTheLastDatesPictureATapOnItsEntryShowsThatPicture() throws Exception {
        // Fifteen pictures of four dates, newest first: 11, 2, 1 and 1 pictures.
        File folder = Files.createTempDirectory("pictures").toFile();
        long noon = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-06-10 12:00").getTime();
        // Day offsets per picture: eleven on day 0, two on day 1 and one each on days 2 and 3; the
        // minute offsets keep them newest first within a day.
        int[] days = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 3 };
        for (int i = 0; i < days.length; i++) {
            Scene.picture(folder, "p" + (10 + i) + ".jpg", noon - days[i] * 86400000L - i * 60000);
        }
        start(folder);
        tapCentre();
        // Flings until the last picture, index 14, with at most eight tries.
        for (int i = 0; i < 8 && photo.currentIndex() < 14; i++) {
            stroke(20, 250, 400, 120, 400);
        }
        assertEquals(14, photo.currentIndex());
        controller.get().onBackPressed();
        GalleryStart.runFor(600);
        assertEquals(0, carouselPage());
        // Pictures 0 to 10 form entry 0, 11 and 12 entry 1, 13 entry 2 and 14 entry 3, so back
        // lands on entry 3.
        assertEquals(3, month.currentIndex());

        tapCentre();
        assertEquals(1, carouselPage());
        // Tapping entry 3 opens its first picture, index 14, unselected.
        assertEquals(14, photo.currentIndex());
        assertFalse((Boolean) Scene.field(strip, "expanded"));
    }
}
