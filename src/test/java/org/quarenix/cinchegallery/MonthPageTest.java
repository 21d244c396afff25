/*
 * Robolectric tests of the month page, the pager of date entries. The first test scans the stub
 * pictures and checks each tile's title, its two bound pictures, that textures load and that the
 * visible entry's pictures rotate. The second writes twelve pictures of one day and two of an
 * earlier day, then checks how MonthModel groups them and maps picture indices to groups.
 */
package org.quarenix.cinchegallery;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quarenix.carousel.PreloadingPager;
import org.quarenix.cuiframework.Texture;
import org.quarenix.cuiframework.Visual;
import org.quarenix.stubs.GalleryStart;
import org.quarenix.stubs.StubGpuRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(StubGpuRunner.class)
public class MonthPageTest {
    private ActivityController<QuarenixGallery> controller;

    @After
    public void leave() {
        controller.pause().stop().destroy();
    }

    /**
     * The texture on a tile part's baseAnchor field, which is null until the part's image has
     * loaded.
     */
    private static Texture texture(Visual tile, String part) {
        return (Texture) Scene.field(Scene.part(tile, part), "baseAnchor");
    }

    /**
     * Both pictures of a tile as one string, such as "a3.jpg a2.jpg", to compare with the rotation
     * list below.
     */
    private static String pictures(Visual tile) {
        return Scene.file(tile, "image1") + " " + Scene.file(tile, "image2");
    }

    @Test
    public void eachDateIsAnEntryWithItsTitleAndTwoPicturesThatRotate() throws Exception {
        GalleryStart.scan(new File("stubs/pictures"));
        controller = GalleryStart.launch();
        PreloadingPager pager = Scene.pager(Scene.monthPage(controller.get()));
        List<Visual> tiles = Scene.tiles(pager);
        // The stub pictures fall on three dates, so there are three tiles, newest date first.
        assertEquals(3, tiles.size());
        assertEquals("Mar 5, 2024", Scene.text(tiles.get(0), "title"));
        assertEquals("Feb 20, 2024", Scene.text(tiles.get(1), "title"));
        assertEquals("b2.jpg", Scene.file(tiles.get(1), "image1"));
        assertEquals("b1.jpg", Scene.file(tiles.get(1), "image2"));
        assertEquals("Dec 24, 2023", Scene.text(tiles.get(2), "title"));
        assertEquals("c1.jpg", Scene.file(tiles.get(2), "image1"));
        // The pictures reach the screen as textures, decoded in their own shape.
        assertTrue(GalleryStart.waitFor(() -> texture(tiles.get(2), "image1") != null, 3000));
        Texture loaded = texture(tiles.get(2), "image1");
        assertTrue(loaded.ready);
        // 3 times the height equals 2 times the width for a 3:2 landscape picture: for example,
        // 48x32 gives 96 = 96.
        assertEquals(3 * loaded.bitmapSize.height, 2 * loaded.bitmapSize.width);
        assertTrue(GalleryStart.waitFor(() -> texture(tiles.get(2), "title") != null, 3000));


        // The visible entry flips one of its two pictures to the next every 2 s, starting with
        // the first two; the others stay.
        List<String> turns = Arrays.asList("a3.jpg a2.jpg", "a1.jpg a2.jpg", "a1.jpg a3.jpg",
                "a2.jpg a3.jpg", "a2.jpg a1.jpg", "a3.jpg a1.jpg");
        String shown = pictures(tiles.get(0));
        // next is the turn after the one now shown, wrapping from the last back to the first, so
        // the check holds whichever turn the test starts from.
        String next = turns.get((turns.indexOf(shown) + 1) % turns.size());
        assertTrue(shown, turns.contains(shown));
        assertTrue(GalleryStart.waitFor(() -> next.equals(pictures(tiles.get(0))), 3000));
        assertEquals("b2.jpg b1.jpg", pictures(tiles.get(1)));
    }

    @Test
    public void aNewDateStartsAGroupAndAGroupHoldsTenPicturesAtMost() throws Exception {
        File folder = Files.createTempDirectory("pictures").toFile();
        // Parsed in the default time zone, so adding up to eleven minutes keeps all twelve d
        // pictures on the same local day.
        long noon = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-06-10 12:00").getTime();
        for (int i = 0; i < 12; i++) {
            Scene.picture(folder, "d" + i + ".jpg", noon + i * 60000);
        }
        // e0 and e1 lie two days earlier, at 12:00 and 11:00, so together they form a second date.
        Scene.picture(folder, "e0.jpg", noon - 2 * 86400000L);
        Scene.picture(folder, "e1.jpg", noon - 2 * 86400000L - 3600000L);
        GalleryStart.scan(folder);
        controller = GalleryStart.launch();
        MonthModel days = (MonthModel) Scene.field(Scene.monthPage(controller.get()), "days");

        assertEquals(2, days.size());
        // The first group's page count is capped at ten, although it has twelve pictures.
        assertEquals(10, Scene.field(days.getItem(0), "pageCount"));
        assertEquals(0, days.getGroupStart(0));
        // Group 1 starts at picture 12, after all twelve of the first date, not at 10.
        assertEquals(12, days.getGroupStart(1));
        assertEquals(2, Scene.field(days.getItem(1), "pageCount"));
        // Pictures past the tenth of a date belong to that date's entry.
        assertEquals(0, days.findGroupIndex(11));
        assertEquals(1, days.findGroupIndex(12));
        assertEquals(1, days.findGroupIndex(13));
    }
}
