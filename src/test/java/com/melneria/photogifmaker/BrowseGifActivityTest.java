/*
 * Checks the GIF browser. The test seeds external storage with two GIFs at different depths and a
 * text file, and grants the storage permissions. It then reaches the browser through item 3 of the
 * welcome list and checks the listed paths, each thumbnail, and the screen a tap opens. A second
 * test sets one ModeFlags flag at a time and checks which activity class modeScreen returns.
 */
package com.melneria.photogifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BrowseGifActivityTest {

    @After
    public void clearModes() {
        // ModeFlags fields are static and would outlive a test, so every flag is cleared
        // afterwards to let the next test start with all modes off.
        setModes(false, false, false, false);
    }

    @Test
    public void viewGifChoiceListsStorageGifsAndOpensTheTappedOne() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // A 40x20 red GIF at the top of storage; the blue one lies two folders down with an
        // upper-case extension, and both must be found.
        File top = TestMedia.gif(new File(root, "top.gif"), 40, 20, 10, 0xFF0000);
        File nested = TestMedia.gif(new File(root, "DCIM/party/NESTED.GIF"), 20, 40, 10, 0x0000FF);
        // A file that is not a GIF, beside the nested one, must be left out of the list.
        try (FileWriter notGif = new FileWriter(new File(root, "DCIM/notes.txt"))) {
            notGif.write("not a gif");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Item 3 of the welcome list is the one expected to open the browser, as the next
        // assertion checks.
        TestViews.tapItem((RecyclerView) welcome.findViewById(R.id.rv1), 3);
        Intent browseIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(BrowseGifActivity.class.getName(), browseIntent.getComponent().getClassName());

        BrowseGifActivity browse = Robolectric.buildActivity(BrowseGifActivity.class, browseIntent).setup().get();
        // Compared as sets, so the order of the scan does not matter.
        assertEquals(new HashSet<>(Arrays.asList(top.getAbsolutePath(), nested.getAbsolutePath())),
                new HashSet<>(browse.gifPaths));
        RecyclerView grid = browse.findViewById(R.id.gifRecycleView);
        // The tapped position is looked up for the same reason, not assumed.
        int position = browse.gifPaths.indexOf(nested.getAbsolutePath());
        TestViews.tapItem(grid, position);
        // Each item shows a 150dp square thumbnail decoded from its own file.
        for (int i = 0; i < 2; i++) {
            ImageView item = grid.getLayoutManager().findViewByPosition(i).findViewById(R.id.gifItemImageView);
            Bitmap thumbnail = ((BitmapDrawable) item.getDrawable()).getBitmap();
            // 150 dp in pixels for the screen's density; at density 1 this is 150, at 2 it is 300.
            int size = Math.round(150 * browse.getResources().getDisplayMetrics().density);
            assertEquals(size, thumbnail.getWidth());
            assertEquals(size, thumbnail.getHeight());
            // The tapped nested file is blue and the other red, so each centre pixel proves that
            // the thumbnail came from its own file.
            int expected = i == position ? 0xFF0000FF : 0xFFFF0000;
            assertEquals(expected, thumbnail.getPixel(size / 2, size / 2));
        }
        // The tap queued the share screen with the tapped file's absolute path under the "gifPath"
        // extra.
        Intent opened = shadowOf(browse).getNextStartedActivity();
        assertEquals(ShareGifActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(nested.getAbsolutePath(), opened.getStringExtra("gifPath"));
    }

    @Test
    public void eachModeOpensItsOwnScreen() {
        setModes(true, false, false, false);
        // Each call sets exactly one flag, so any other set flag cannot decide the result.
        assertSame(GifEditorActivity.class, BrowseGifActivity.modeScreen());
        setModes(false, true, false, false);
        assertSame(GifToImageActivity.class, BrowseGifActivity.modeScreen());
        setModes(false, false, true, false);
        assertSame(GifCompressActivity.class, BrowseGifActivity.modeScreen());
        setModes(false, false, false, true);
        assertSame(ShareGifActivity.class, BrowseGifActivity.modeScreen());
    }

    private static void setModes(boolean editor, boolean toImage, boolean compress, boolean view) {
        ModeFlags.gifEditor = editor;
        ModeFlags.gifToImage = toImage;
        // imageToGif is always false here; no case for it is checked.
        ModeFlags.imageToGif = false;
        ModeFlags.compressGif = compress;
        ModeFlags.viewGif = view;
    }
}
