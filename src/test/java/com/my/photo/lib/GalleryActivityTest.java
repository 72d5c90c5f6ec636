/*
 * Tests the photo picker, GalleryActivity, both on its own and as started by the welcome screen's
 * Image to GIF choice. writePhotos() lays out one-byte files that give the album list two entries.
 * Tapping an album switches to a photo grid, taps pick or unpick within the intent's limits, and
 * Done returns the picked paths in tap order. The welcome screen is then handed that result and is
 * expected to open ImageToGifActivity with the same list, or nothing when the picker is cancelled.
 */
package com.my.photo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melneria.photogifmaker.ImageToGifActivity;
import com.melneria.photogifmaker.TestViews;
import com.melneria.photogifmaker.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Set in writePhotos so the tests can build the expected absolute paths.
     */
    private File camera;
    private File pictures;

    /** DCIM holds only a note, DCIM/Camera two photos and a note, Pictures one photo. */
    @Before
    public void writePhotos() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        camera = new File(root, "DCIM/Camera");
        pictures = new File(root, "Pictures");
        write(new File(root, "DCIM/readme.txt"));
        write(new File(camera, "a.png"));
        write(new File(camera, "b.JPG"));
        write(new File(camera, "notes.txt"));
        write(new File(pictures, "c.jpeg"));
        // Granted before any activity is built, so the welcome screen opens the picker without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void picksPhotosFromAnAlbumAndWelcomeOpensImageToGifWithThem() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent pick = openPicker(welcome);
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        // The welcome screen asks for between 1 and 60 photos.
        assertEquals(60, pick.getIntExtra("KEY_LIMIT_MAX_IMAGE", 0));
        assertEquals(1, pick.getIntExtra("KEY_LIMIT_MIN_IMAGE", 0));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        AdapterView<?> albums = gallery.findViewById(R.id.albumList);
        // Only folders holding photos are albums, sub-folders included; only photo files count.
        assertEquals(2, albums.getAdapter().getCount());
        AlbumInfo first = (AlbumInfo) albums.getAdapter().getItem(0);
        AlbumInfo second = (AlbumInfo) albums.getAdapter().getItem(1);
        assertEquals("Camera", first.getName());
        // b.JPG counts despite its upper-case extension, which makes two for Camera.
        assertEquals(2, first.count);
        assertEquals("Pictures", second.getName());
        assertEquals(1, second.count);

        click(albums, 0);
        AdapterView<?> grid = gallery.findViewById(R.id.photoGrid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Albums and photos share the screen, with one of them visible at a time.
        assertEquals(View.GONE, albums.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping position 1 before 0 lets the result show whether tap order is kept.
        click(grid, 1);
        click(grid, 0);
        assertEquals("2 picked", count(gallery));
        gallery.findViewById(R.id.btn_done).performClick();

        // Listed in the order tapped, b.JPG before a.png, not by file name.
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(
                new File(camera, "b.JPG").getAbsolutePath(), new File(camera, "a.png").getAbsolutePath()));
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(picked, result.getStringArrayListExtra("KEY_DATA_RESULT"));

        // Feeds the picker's result to the welcome screen as if the picker had returned.
        shadowOf(welcome).receiveResult(pick, Activity.RESULT_OK, result);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ImageToGifActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picked, next.getStringArrayListExtra("imageList"));
    }

    @Test
    public void refusesTooFewAndTooManyAndUnpicksOnASecondTap() {
        // No KEY_LIMIT_MIN_IMAGE is given, yet Done with nothing picked is refused, so a minimum
        // of 1 applies by default.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        intent.putExtra("KEY_LIMIT_MAX_IMAGE", 1);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        gallery.findViewById(R.id.btn_done).performClick();
        assertEquals("Pick at least 1 photo", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());

        // Album 0 is Camera, which holds two photos.
        click(gallery.findViewById(R.id.albumList), 0);
        AdapterView<?> grid = gallery.findViewById(R.id.photoGrid);
        click(grid, 0);
        assertEquals("1 picked", count(gallery));
        click(grid, 1);
        // A pick past the maximum is refused with a toast, and the count stays the same.
        assertEquals("You can pick at most 1 photos", ShadowToast.getTextOfLatestToast());
        assertEquals("1 picked", count(gallery));
        // A second tap on a picked photo unpicks it.
        click(grid, 0);
        assertEquals("0 picked", count(gallery));
    }

    @Test
    public void backGoesFromPhotosToAlbumsThenCancelsAndWelcomeOpensNothing() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent pick = openPicker(welcome);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        AdapterView<?> albums = gallery.findViewById(R.id.albumList);
        AdapterView<?> grid = gallery.findViewById(R.id.photoGrid);

        click(albums, 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The first back leaves the photo grid for the album list without finishing.
        gallery.onBackPressed();
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        assertFalse(gallery.isFinishing());

        gallery.onBackPressed();
        // Lets anything the back press posted run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());

        // A cancelled result starts no screen, whatever intent it carries.
        shadowOf(welcome).receiveResult(pick, Activity.RESULT_CANCELED, shadowOf(gallery).getResultIntent());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** Taps Image to GIF, grid position 1 of the welcome screen. */
    private static Intent openPicker(WelcomeActivity welcome) {
        TestViews.tapItem((RecyclerView) welcome.findViewById(R.id.rv1), 1);
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** Clicks the row or cell view the list's own adapter builds for position. */
    private static void click(AdapterView<?> list, int position) {
        // A fresh view from getView, with no recycled view, is clicked, so only listeners set on
        // that view run and the AdapterView's item click listener does not.
        list.getAdapter().getView(position, null, list).performClick();
    }

    private static String count(Activity gallery) {
        return ((TextView) gallery.findViewById(R.id.countText)).getText().toString();
    }

    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds one byte, not image data.
            out.write(1);
        }
    }
}
