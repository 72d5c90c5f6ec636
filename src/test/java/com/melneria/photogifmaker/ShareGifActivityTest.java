/*
 * Checks the share screen that "gifPath" opens: its square preview decoded by Glide, the four
 * share buttons, back, and delete with a confirmation dialog. open() rewrites a two-frame 8 x 8
 * GIF before each screen is built. shared() unwraps the chooser that a share button starts and
 * reads the GIF back through its content URI, and confirm() presses a dialog button. Deletion runs
 * against FakeMediaStore, registered under the MediaStore authority, whose static path field the
 * test reads to see whether the row was removed.
 */
package com.melneria.photogifmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareGifActivityTest {

    /**
     * The same file serves every test; each open() writes it again.
     */
    private final File gif = new File(Environment.getExternalStorageDirectory(), "GIFs/party.gif");

    @Test
    public void previewIsAScreenWideSquareShowingTheGif() throws Exception {
        ImageView preview = open().findViewById(R.id.shareImage);
        // Both sides of the preview are expected to equal this width.
        int screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        assertTrue(screenWidth > 0);
        assertEquals(screenWidth, preview.getLayoutParams().width);
        assertEquals(screenWidth, preview.getLayoutParams().height);
        // Glide decodes on its own threads and posts the result to the main looper.
        for (int i = 0; i < 100 && !(preview.getDrawable() instanceof GifDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two frames: the red and green ones that open() writes.
        assertEquals(2, ((GifDrawable) preview.getDrawable()).getFrameCount());
    }

    @Test
    public void shareButtonsSendTheGifToTheirAppOrToAnyApp() throws Exception {
        ShareGifActivity activity = open();
        // Each app-specific button names its target package on the send intent.
        assertEquals("com.facebook.katana", shared(activity, R.id.share_facebook).getPackage());
        assertEquals("com.instagram.android", shared(activity, R.id.share_instagram).getPackage());
        assertEquals("com.whatsapp", shared(activity, R.id.share_whatsapp).getPackage());
        // The generic button leaves the package unset, so the chooser may list any app.
        assertNull(shared(activity, R.id.share_other).getPackage());
        // Starting a chooser never throws (nor does it on a device), so no "not installed" toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        ShareGifActivity activity = open();
        activity.findViewById(R.id.btn_shareBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheMediaStoreEntry() throws Exception {
        // Robolectric has no MediaStore provider, so a small stand-in takes its place.
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        ShareGifActivity activity = open();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, gif.getAbsolutePath());
        // Inserting through the resolver stores the path in FakeMediaStore.path and returns a URI
        // for row 7.
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        activity.findViewById(R.id.btn_delete).performClick();
        // Cancelling keeps both the file and the row, and the screen stays open.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(gif.exists());
        assertEquals(gif.getAbsolutePath(), FakeMediaStore.path);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_delete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // Confirming removes the row, and the media scanner is then handed the file's path.
        assertNull(FakeMediaStore.path);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(gif.getPath()));
        assertEquals("Deleted Sucessfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the screen with the intent BrowseGifActivity gives in View GIF mode.
     */
    private ShareGifActivity open() throws Exception {
        // 8 x 8 px, 10 hundredths per frame, red then green.
        TestMedia.gif(gif, 8, 8, 10, 0xFF0000, 0x00FF00);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareGifActivity.class);
        intent.putExtra("gifPath", gif.getAbsolutePath());
        return Robolectric.buildActivity(ShareGifActivity.class, intent).setup().get();
    }

    /**
     * Clicks a share button and returns the image/gif send intent inside the chooser it starts.
     */
    private Intent shared(ShareGifActivity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // Each call takes the next started intent, so calls must match clicks one to one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        // The receiver gets a content URI it may read, and reading it gives the GIF.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Without this flag the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Byte-for-byte equality with the file shows the URI resolves to the GIF itself.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(gif.toPath()), in.readAllBytes());
        }
        return send;
    }

    private static void confirm(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idling runs the button handling posted to the main looper before the dialog state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * One-row MediaStore: the row with ID 7 holds path.
     */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static so the test can read it without holding the provider instance; null means there
         * is no row.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps only the DATA column, and each insert replaces the single row.
            path = values.getAsString(MediaStore.MediaColumns.DATA);
            return ContentUris.withAppendedId(uri, 7);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            if (args[0].equals(path)) {
                cursor.addRow(new Object[]{7});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Clears path only when the URI ends in ID 7; the returned count is 1 whenever path is
            // null afterwards and 0 otherwise.
            path = ContentUris.parseId(uri) == 7 ? null : path;
            return path == null ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report no rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
