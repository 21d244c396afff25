package org.quarenix.cinchegallery;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.quarenix.carousel.PreloadingPager;
import org.quarenix.cuiframework.NodeList;
import org.quarenix.cuiframework.Visual;
import org.quarenix.cuiframework.cache2.CacheKey;
import org.quarenix.cuiframework.cache2.FileKey;
import org.quarenix.cuiframework.cache2.StringKey;

/** Reads the gallery's scene as the program built it, for the tests to check, and makes its pictures. */
final class Scene {
    private Scene() {
    }

    /**
     * Reads a field by name, even a private one, looking in the owner's class and then each
     * superclass, so a field declared in a base class is found too. A name found nowhere fails the
     * test, with the name as its message.
     */
    static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException notHere) {
                // Look in the superclass.
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(name);
    }

    static GalleryScreen screen(QuarenixGallery gallery) {
        return (GalleryScreen) field(gallery, "screen_");
    }

    static MonthPage monthPage(QuarenixGallery gallery) {
        return (MonthPage) field(screen(gallery), "monthView_");
    }

    static PhotoPage photoPage(QuarenixGallery gallery) {
        return (PhotoPage) field(screen(gallery), "photoView_");
    }

    static PreloadingPager pager(Object page) {
        return (PreloadingPager) field(page, "grid");
    }

    /** The containers of the pager's tiles, first index first. */
    static List<Visual> tiles(PreloadingPager pager) {
        NodeList pages = (NodeList) field(pager, "pageViews");
        List<Visual> tiles = new ArrayList<Visual>();
        for (int i = 0; i < pages.size(); i++) {
            tiles.add(pages.getNode(i).getItem());
        }
        return tiles;
    }

    static Visual part(Visual tile, String name) {
        return tile.findChild(name, tile.getRoot());
    }

    static String text(Visual tile, String name) {
        return ((StringKey) part(tile, name).getController()).value;
    }

    /** The name of the file bound to a part of a tile, or null. */
    static String file(Visual tile, String name) {
        CacheKey key = part(tile, name).getController();
        // Every run of dashes and digits before a dot is dropped, e.g. "a-17.png" gives "a.png".
        return key == null ? null : new File(((FileKey) key).getFilename()).getName().replaceAll("-+[0-9]+\\.", ".");
    }

    /** A picture without EXIF data, which the scanner dates by the file's time. */
    static void picture(File folder, String name, long time) throws Exception {
        File file = new File(folder, name);
        // Just FF D8, the JPEG start marker, with nothing after it.
        Files.write(file.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8 });
        // This is set after the write, because the write itself sets the file's time to now.
        file.setLastModified(time);
    }
}
