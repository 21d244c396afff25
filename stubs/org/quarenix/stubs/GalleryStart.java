// Host stand-in, not part of the app: it does the part of an Android device that Robolectric leaves
// out, so QuarenixGallery can be started here. It scans a folder of pictures into the media store
// as the device's scanner would, starts the activity, gives its surface view a surface and lets it
// run. Start it with: mvn -q test -Dtest=GalleryStart [-Dpictures=/a/folder]
package org.quarenix.stubs;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quarenix.cinchegallery.QuarenixGallery;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import static org.robolectric.Shadows.shadowOf;

@RunWith(StubGpuRunner.class)
public class GalleryStart {

    @Test
    public void run() throws Exception {
        File folder = new File(System.getProperty("pictures", "stubs/pictures"));
        int pictures = scan(folder);
        ActivityController<QuarenixGallery> controller = launch();
        Dialog about = ShadowDialog.getLatestDialog();
        runFor(5000);
        System.out.println("Pictures scanned from " + folder + ": " + pictures);
        System.out.println("About dialog showing: " + (about != null && about.isShowing()));
        System.out.println("Frames drawn: " + StubGpu.framesDrawn());
        System.out.println("Textures uploaded: " + StubGpu.texturesUploaded());
        controller.pause().stop().destroy();
    }

    /**
     * Puts every picture of the folder into the media store, dated as a scanner dates it: the
     * EXIF original date, else the file's time.
     */
    public static int scan(File folder) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File[] files = folder.listFiles();
        Arrays.sort(files);
        int count = 0;
        for (File file : files) {
            String name = file.getName();
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            if (mime == null || !mime.startsWith("image/")) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            values.put(MediaStore.Images.Media.MIME_TYPE, mime);
            values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken(file));
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The store names the file; the picture's bytes go there as a camera would write them.
            Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            cursor.moveToFirst();
            File stored = new File(cursor.getString(0));
            cursor.close();
            stored.getParentFile().mkdirs();
            Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            count++;
        }
        return count;
    }

    private static long dateTaken(File file) throws Exception {
        String original = null;
        // Read from a stream: under Robolectric, ExifInterface(path) can read a file opened before.
        try (InputStream in = new FileInputStream(file)) {
            original = new ExifInterface(in).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        } catch (Exception notExif) {
            // A file that is no JPEG carries no EXIF date.
        }
        return original != null
                ? new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(original).getTime()
                : file.lastModified();
    }

    /** Starts QuarenixGallery and gives its engine a surface the size of its view. */
    public static ActivityController<QuarenixGallery> launch() {
        ActivityController<QuarenixGallery> controller = Robolectric.buildActivity(QuarenixGallery.class).setup();
        createSurface(controller.get());
        return controller;
    }

    /** The engine's surface view: a device calls its holder's callbacks when the surface exists. */
    public static SurfaceView surfaceView(QuarenixGallery gallery) {
        return find(gallery.getWindow().getDecorView());
    }

    public static void createSurface(QuarenixGallery gallery) {
        SurfaceView view = surfaceView(gallery);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The format is fixed at RGB_565 here, whereas a device passes the window's own format.
        holder.emitSurfaceChanged(PixelFormat.RGB_565, view.getWidth(), view.getHeight());
    }

    private static SurfaceView find(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the app's threads run while the main looper serves its messages and the clock runs. */
    public static void runFor(long millis) throws InterruptedException {
        waitFor(() -> false, millis);
    }

    /**
     * Runs until the condition holds or the time is up; returns the condition. Robolectric's
     * clock stands still unless moved, so it is moved on with the real one, as a device's runs.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long start = System.currentTimeMillis();
        long moved = start;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            long now = System.currentTimeMillis();
            if (now - start > millis) {
                return false;
            }
            Thread.sleep(10);
            now = System.currentTimeMillis();
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - moved));
            moved = now;
        }
    }
}
