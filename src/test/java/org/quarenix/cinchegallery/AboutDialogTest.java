/*
 * Robolectric tests of the gallery's about dialog. The first launch shows it with its text and a
 * link, its positive button closes it and records in the preferences that the first start is over,
 * and a later launch shows no new dialog. The options menu's about item shows it again. Each test
 * launches its own activity controller, and the @After method pauses, stops and destroys it.
 */
package org.quarenix.cinchegallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quarenix.stubs.GalleryStart;
import org.quarenix.stubs.StubGpuRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubGpuRunner.class)
public class AboutDialogTest {
    private ActivityController<QuarenixGallery> controller;

    @After
    public void leave() {
        controller.pause().stop().destroy();
    }

    @Test
    public void firstStartShowsTheAboutDialogOnceAndSavesIt() {
        controller = GalleryStart.launch();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        TextView text = (TextView) shadowOf(about).getView();
        assertTrue(text.getText().toString().contains("'Acme' directory"));
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("http://www.acme.example", links[0].getURL());
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the dialog is dismissed and
        // the preference saved before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(about.isShowing());
        assertFalse(controller.get().getSharedPreferences("QuarenixGalleryPrefs", Context.MODE_PRIVATE)
                .getBoolean("firstStart", true));

        controller.pause().stop().destroy();
        controller = GalleryStart.launch();
        // The latest dialog is still the first one, so the relaunch showed none, as the saved flag
        // says.
        assertSame(about, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutInTheOptionsMenuShowsTheDialogAgain() {
        controller = GalleryStart.launch();
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
