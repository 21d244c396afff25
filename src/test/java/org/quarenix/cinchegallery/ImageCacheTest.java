/*
 * Robolectric tests of the image loader behind the scene. They cover loading a picture file into a
 * texture, the disk cache of sized and reflected copies, falling back to the error image, retrying
 * a failed load and trimming memory past the byte limit. The test class itself is the layer index
 * and prioritized observer handed to each request, so its invalidate and getPriority methods
 * record what the loader did. Each test copies a stub picture into a fresh temporary folder,
 * launches the gallery and leaves through @After.
 */
package org.quarenix.cinchegallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quarenix.cuiframework.CuiCore;
import org.quarenix.cuiframework.LayerIndex;
import org.quarenix.cuiframework.Texture;
import org.quarenix.cuiframework.cache.CachedBitmap;
import org.quarenix.cuiframework.cache.ImageCache;
import org.quarenix.cuiframework.cache.Prioritized;
import org.quarenix.cuiframework.cache2.FileKey;
import org.quarenix.stubs.GalleryStart;
import org.quarenix.stubs.StubGpuRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(StubGpuRunner.class)
public class ImageCacheTest implements LayerIndex, Prioritized {
    private ActivityController<QuarenixGallery> controller;
    /**
     * Set by invalidate once the loader has told this observer that its image changed.
     */
    private boolean invalidated;
    /**
     * File that getPriority rewrites with a good picture on its second call; while null,
     * getPriority only returns 1.
     */
    private File late;
    /**
     * Counts getPriority calls made after late is set.
     */
    private int picks;

    /**
     * setLayer ignores changes, so every texture stays on layer 1.
     */
    public int getLayer(Texture t) { return 1; }
    public void setLayer(Texture t, int layer) { }
    public void invalidate() { invalidated = true; }
    public int getPriority() {
        // The loader asks at each pick; a file that is broken at the first is mended before the second.
        if (late != null && ++picks == 2) {
            try {
                Files.copy(Paths.get("stubs/pictures/a1.jpg"), late.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return 1;
    }

    @After
    public void leave() {
        controller.pause().stop().destroy();
    }

    /**
     * A fresh temp directory per call keeps each test's disk-cache path apart, since cached()
     * builds the path from the picture's folder.
     */
    private static File picture() throws Exception {
        File copy = new File(Files.createTempDirectory("pictures").toFile(), "a1.jpg");
        Files.copy(Paths.get("stubs/pictures/a1.jpg"), copy.toPath());
        return copy;
    }

    /**
     * size is passed straight to the scene's load, and selected marks the request as the chosen
     * picture, which the first test expects not to be kept on disk.
     */
    private Texture load(File picture, boolean reflected, int size, boolean selected) {
        FileKey key = new FileKey(picture.getPath());
        key.setReflected(reflected);
        return CuiCore.getInstance().getScene().load(key, this, size, selected);
    }

    /**
     * The disk-cache file puts the picture's full folder path under the file directory on external
     * storage, then the size prefix, the name and .png. For example, /tmp/x/a1.jpg with
     * Medium_REF_ gives .../file/tmp/x/Medium_REF_a1.jpg.png.
     */
    private static File cached(File picture, String size) {
        return new File(Environment.getExternalStorageDirectory(),
                "Acme/file" + picture.getParent() + "/" + size + picture.getName() + ".png");
    }

    /**
     * Reaches the ImageCache through the scene's private loader field by reflection.
     */
    private static ImageCache cache() {
        return (ImageCache) Scene.field(CuiCore.getInstance().getScene(), "loader");
    }

    @Test
    public void aPictureLoadsIntoATextureReflectedForTheStripAndIsWrittenToDisk() throws Exception {
        File picture = picture();
        controller = GalleryStart.launch();
        GalleryStart.runFor(1000);
        // A selected picture is not kept on disk; the pooled request it leaves behind serves next.
        Texture selected = load(picture, false, 3, true);
        assertTrue(GalleryStart.waitFor(() -> selected.ready, 5000));
        Texture strip = load(picture, true, 1, false);
        assertTrue(GalleryStart.waitFor(() -> strip.ready, 5000));

        // 64 rows, a 5 row gap and half the picture mirrored below.
        assertEquals(64 + 5 + 32, strip.bitmapSize.height);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Acme/.nomedia").exists());
        assertTrue(cached(picture, "Medium_REF_").exists());
        assertFalse(cached(picture, "VeryLarge_").exists());
    }

    @Test
    public void aFreshCacheReadsThePictureBackFromDisk() throws Exception {
        File picture = picture();
        controller = GalleryStart.launch();
        Texture first = load(picture, false, 0, false);
        assertTrue(GalleryStart.waitFor(() -> first.ready, 5000));
        controller.pause().stop().destroy();

        // Only the disk cache still holds the picture, at its thumbnail size.
        Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
        controller = GalleryStart.launch();
        Texture again = load(picture, false, 0, false);
        assertTrue(GalleryStart.waitFor(() -> again.ready, 5000));
        // 48 wide is the thumbnail width of size 0 stored on disk, and the three garbage bytes now
        // in the file could not have produced it.
        assertEquals(48, again.bitmapSize.width);
    }

    @Test
    public void aFileThatCannotBeDecodedEndsOnTheErrorImage() throws Exception {
        File broken = picture();
        Files.write(broken.toPath(), new byte[] { 1, 2, 3 });
        controller = GalleryStart.launch();
        CachedBitmap image = cache().getImage(
                new FileKey(broken.getPath()).createSizedItem(CuiCore.mimeTypes, 1), this, false, false);
        // The loader calls invalidate once the failed load has settled, so waiting on it avoids
        // racing the loader thread.
        assertTrue(GalleryStart.waitFor(() -> invalidated, 5000));

        // isLoaded stays false even though a bitmap is shown, because what is shown is the
        // default_image resource.
        assertFalse(image.isLoaded());
        Bitmap error = BitmapFactory.decodeResource(controller.get().getResources(), R.drawable.default_image);
        assertTrue(image.getBitmap().sameAs(error));
        // A failed decode leaves nothing in the disk cache.
        assertFalse(cached(broken, "Medium_").exists());
    }

    @Test
    public void aFailedLoadIsTriedAgain() throws Exception {
        File broken = picture();
        Files.write(broken.toPath(), new byte[] { 1, 2, 3 });
        controller = GalleryStart.launch();
        GalleryStart.runFor(1000);
        // Setting late only now means picks counts just the calls for this request: the first pick
        // sees the broken file and the second mends it.
        late = broken;
        CachedBitmap image = cache().getImage(
                new FileKey(broken.getPath()).createSizedItem(CuiCore.mimeTypes, 1), this, false, false);
        assertTrue(GalleryStart.waitFor(image::isLoaded, 5000));
        // Exactly two picks are expected: the failed first try and the retry that succeeds.
        assertEquals(2, picks);
    }

    @Test
    public void trimmingFreesTheLeastRecentlyUsedPastTheLimit() throws Exception {
        File big = new File(Files.createTempDirectory("pictures").toFile(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            // A 1280x1920 ARGB_8888 bitmap is 9,830,400 bytes decoded, so two sized copies of it
            // push the cache past its limit.
            Bitmap.createBitmap(1280, 1920, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        controller = GalleryStart.launch();
        FileKey reflected = new FileKey(big.getPath());
        reflected.setReflected(true);
        // The reflected key is requested first, so its entry is the least recently used when the
        // cache trims.
        CachedBitmap older = cache().getImage(reflected.createSizedItem(CuiCore.mimeTypes, 3), this, false, true);
        CachedBitmap newer = cache().getImage(new FileKey(big.getPath()).createSizedItem(CuiCore.mimeTypes, 3), this, false, true);
        assertTrue(GalleryStart.waitFor(() -> older.isLoaded() && newer.isLoaded(), 5000));
        // At size 3 the picture is decoded 640 wide, half of the source's 1280.
        assertEquals(640, newer.getBitmap().getWidth());
        assertTrue(cache().getCacheSize() > ImageCache.BYTE_LIMIT);

        // Removing this observer from both lets the cache free them, and the test expects the
        // older to go first, with trimming stopping below BYTE_BUFFER so the newer stays.
        older.removeObserver(this);
        newer.removeObserver(this);
        assertTrue(GalleryStart.waitFor(() -> !older.isLoaded(), 5000));
        assertTrue(newer.isLoaded());
        assertTrue(cache().getCacheSize() < ImageCache.BYTE_BUFFER);
    }
}
