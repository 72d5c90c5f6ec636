/*
 * Runs every check against both GifEditorActivity and ImageToGifActivity. The first gets a
 * three-frame red, green and blue GIF; the second gets three JPEG photos in the same colours.
 * editors() builds each screen only when the loop reaches it. The tests press views by id and move
 * the paused main looper by virtual time to step playback. They read what is shown from the
 * preview ImageView's bitmap. Saves finish off the main thread, so awaitStartedActivity polls for
 * them, and colour checks allow some slack in each channel.
 */
package com.melneria.photogifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** The two editors share one screen and one set of tools, so each check runs over both. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
    /**
     * Colours are plain 24-bit RGB; opaque alpha is OR'd in wherever a Bitmap needs it.
     */
    private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;
    /**
     * Frame i of the GIF and photo i both carry COLORS[i], so the frame order can be checked by
     * colour.
     */
    private static final int[] COLORS = {RED, GREEN, BLUE};
    private File gif;
    /**
     * Paths of the three photos, passed to the photo editor as its "imageList" extra.
     */
    private final ArrayList<String> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 is the major-in-high-half encoding of OpenGL ES 2.0, so code that reads the
        // device's GL ES version sees 2.0.
        gl.reqGlEsVersion = 0x20000;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        File ext = Environment.getExternalStorageDirectory();
        // Frames are 80x40, twice as wide as tall, which is why the checks expect a height of side
        // / 2.
        gif = TestMedia.gif(new File(ext, "TestMedia.gif"), 80, 40, 10, COLORS);
        // Wide photos; the first has a blue left quarter and is tagged "turn 90° clockwise".
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap photo = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
            // eraseColor takes ARGB, so alpha is set to opaque.
            photo.eraseColor(0xFF000000 | COLORS[i]);
            Paint blue = new Paint();
            blue.setColor(0xFF000000 | BLUE);
            // Only photo 0 gets a rect 20 px wide (a quarter of 80); for the others the right edge
            // is 0, so nothing is drawn.
            new Canvas(photo).drawRect(0, 0, i == 0 ? 20 : 0, 40, blue);
            File file = new File(ext, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG is lossy even at 95, which is one reason assertColor allows slack.
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            photos.add(file.getPath());
        }
        ExifInterface exif = new ExifInterface(photos.get(0));
        // Orientation 6 is written into the first photo's EXIF after the file is closed;
        // saveAttributes rewrites that file.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
    }

    @Test
    public void framesShowInThePreviewAndTheStrip() {
        for (Activity editor : editors()) {
            // The preview's expected width; an 80x40 frame fitted to it is side by side / 2.
            int side = frameSide(editor);
            Bitmap first = preview(editor);
            if (editor instanceof GifEditorActivity) {
                assertSize(side, side / 2, first);
            } else {
                // The photo tagged 6 stands upright: tall, with its left edge on top.
                assertSize(side / 2, side, first);
                // After the quarter turn the blue strip fills the top quarter of a side-high
                // image; y = side / 10 lies inside it, and x = side / 4 is inside the side / 2
                // width.
                assertColor(BLUE, first.getPixel(side / 4, side / 10));
            }
            // Low in the middle, clear of the blue strip, every first frame is red.
            assertColor(RED, first.getPixel(first.getWidth() / 2, first.getHeight() * 9 / 10));
            // The strip holds one item per frame.
            assertEquals(3, ((RecyclerView) editor.findViewById(R.id.gifManageRecycleView)).getAdapter().getItemCount());
        }
    }

    @Test
    public void speedBarSetsTheRateAndPlayCyclesTheFramesUntilStopped() {
        for (Activity editor : editors()) {
            TextView label = editor.findViewById(R.id.textViewSpeed);
            // At progress 4 the label must read 500 ms, so each 500 ms idle below moves playback
            // on by one frame.
            speed(editor, 4);
            assertEquals("500.0 ms", label.getText().toString());
            click(editor, R.id.btn_play);
            // Four samples 500 ms apart; the second red shows that playback wraps from the last
            // frame back to the first.
            for (int color : new int[]{RED, GREEN, BLUE, RED}) {
                assertColor(color, center(preview(editor)));
                idleFor(500);
            }
            click(editor, R.id.btn_play);
            Bitmap stopped = preview(editor);
            idleFor(1000);
            // The same Bitmap object means no frame was swapped in after the second tap stopped
            // playback.
            assertSame(stopped, preview(editor));
            // Progress 0 reads "Stop", and a save is refused until a rate is set.
            speed(editor, 0);
            assertEquals("Stop", label.getText().toString());
            click(editor, R.id.btn_save);
            assertEquals("Set frame rate first!", ShadowToast.getTextOfLatestToast());
            // Leaving the screen ends a running playback.
            speed(editor, 4);
            click(editor, R.id.btn_play);
            // The destroy call goes straight to the activity while playback is running.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(editor);
            Bitmap left = preview(editor);
            idleFor(1000);
            assertSame(left, preview(editor));
        }
    }

    @Test
    public void frameOverlayBordersEveryFrameShownAndSaved() throws Exception {
        for (Activity editor : editors()) {
            click(editor, R.id.btn_frame);
            assertEquals(View.VISIBLE, editor.findViewById(R.id.frameLayout).getVisibility());
            TestViews.tapItem(editor.findViewById(R.id.frameRecycleView), 2);
            // Item 2 is expected to pick frame_3; its pixel at 2,2 sits on the border and gives
            // the colour to look for.
            int border = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame_3).getPixel(2, 2);
            speed(editor, 4);
            click(editor, R.id.btn_play);
            for (int color : COLORS) {
                // Across all three frames the corner shows the border and the centre still shows
                // the frame's own colour.
                assertColor(border, preview(editor).getPixel(2, 2));
                assertColor(color, center(preview(editor)));
                idleFor(500);
            }
            click(editor, R.id.btn_save);
            // Save first opens a dialog; its final button starts the write.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_final_save).performClick();
            File saved = new File(awaitStartedActivity(editor).getStringExtra("gifPath"));
            // The border must also be in the first frame of the written file, not only in the
            // preview.
            assertColor(border, TestMedia.frames(saved).get(0).getRGB(2, 2));
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void sizeModesRefuseBadSizesAndResizeOrCropTheFrames() {
        for (Activity editor : editors()) {
            speed(editor, 4);
            click(editor, R.id.btn_size);
            // rbSize2 is the typed-size mode, and it shows its input row.
            click(editor, R.id.rbSize2);
            assertEquals(View.VISIBLE, editor.findViewById(R.id.sizeLayout2).getVisibility());
            // A border goes on resized frames, so it waits for a size.
            click(editor, R.id.btn_frame);
            // Picking a border before any size is typed is refused with the size toast.
            TestViews.tapItem(editor.findViewById(R.id.frameRecycleView), 0);
            assertEquals("Set size of GIF!", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            click(editor, R.id.btn_size);
            // Pressing set with the fields still empty gives the same toast.
            click(editor, R.id.setSize);
            assertTrue(ShadowToast.showedToast("Set size of GIF!"));
            setSize(editor, "40", "40");
            // 40x40 is 80x80 px at density 2, under the 100 px limit.
            assertTrue(ShadowToast.showedToast("Height and Width can't be less than 100"));
            setSize(editor, "0", "200");
            // A zero width is refused too, so save still asks for a size.
            click(editor, R.id.btn_save);
            assertEquals("Set size of GIF!", ShadowToast.getTextOfLatestToast());
            setSize(editor, "150", "60");
            float density = editor.getResources().getDisplayMetrics().density;
            // 150x60 dp is 300x120 px, both at least 100, so the size is accepted and the preview
            // shows it.
            assertSize((int) (150 * density), (int) (60 * density), preview(editor));
            // A refused size after a good one leaves no frames to play or save.
            setSize(editor, "40", "40");
            click(editor, R.id.btn_save);
            assertEquals("Set size of GIF!", ShadowToast.getTextOfLatestToast());
            // Thumbnails: every frame cropped to the first frame's size.
            click(editor, R.id.rbSize3);
            Bitmap first = preview(editor);
            assertSize(first.getWidth(), first.getHeight(), playTo(editor, 1));
            // rbSize1 hides the size row and goes back to frames fitted to the screen width.
            click(editor, R.id.rbSize1);
            assertEquals(View.INVISIBLE, editor.findViewById(R.id.sizeLayout2).getVisibility());
            assertSize(frameSide(editor), frameSide(editor) / 2, playTo(editor, 1));
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void saveDialogSetsQualityAndWritesTheGifThenOpensTheShareScreen() throws Exception {
        for (Activity editor : editors()) {
            speed(editor, 4);
            click(editor, R.id.btn_size);
            click(editor, R.id.rbSize2);
            // Taken as dp, 90x60 passes the size check at density 2; the GIF is 90x60 px.
            setSize(editor, "90", "60");
            click(editor, R.id.btn_save);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // With a valid size and rate, save shows the quality dialog, and close hides it
            // without writing.
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btn_close).performClick();
            assertFalse(dialog.isShowing());
            // A size changed below the limit after it was set fails the save, which says so.
            ((EditText) editor.findViewById(R.id.setWidth)).setText("40");
            ((EditText) editor.findViewById(R.id.setHeight)).setText("40");
            click(editor, R.id.btn_save);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_final_save).performClick();
            // Nothing is started; the wait ended on the failure toast instead.
            assertNull(awaitStartedActivity(editor));
            assertEquals("Save failed!", ShadowToast.getTextOfLatestToast());
            // A failed save keeps the editor open so the user can try again.
            assertFalse(editor.isFinishing());
            setSize(editor, "90", "60");
            click(editor, R.id.btn_save);
            dialog = ShadowDialog.getLatestDialog();
            // Each choice shows its word on one line, wholly inside the dialog's window.
            View window = dialog.getWindow().getDecorView();
            for (int id : new int[]{R.id.rb1, R.id.rb2, R.id.rb3, R.id.btn_close, R.id.btn_final_save}) {
                TextView view = dialog.findViewById(id);
                int[] at = new int[2];
                view.getLocationInWindow(at);
                // A wrapped label would have more than one line; the text is the failure message.
                assertEquals(view.getText().toString(), 1, view.getLineCount());
                // The view's top-left corner must not be negative, its height must be positive,
                // and its far edges must lie within the window's width and height.
                assertTrue(view.getText().toString(), at[0] >= 0 && at[1] >= 0 && view.getHeight() > 0
                        && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
            }
            // Each radio id is paired with the quality it must store; the last one clicked, 30,
            // stays for the save below.
            for (int[] choice : new int[][]{{R.id.rb1, 1}, {R.id.rb2, 20}, {R.id.rb3, 30}}) {
                dialog.findViewById(choice[0]).performClick();
                assertEquals(choice[1], editor.getClass().getDeclaredField("quality").getInt(editor));
            }
            dialog.findViewById(R.id.btn_final_save).performClick();
            Intent share = awaitStartedActivity(editor);
            assertEquals(ShareGifActivity.class.getName(), share.getComponent().getClassName());
            String path = share.getStringExtra("gifPath");
            String folder = Environment.getExternalStorageDirectory() + "/" + editor.getString(R.string.app_name);
            // The file lands in a folder named after the app in external storage, named gm_ and
            // digits.
            assertTrue(path, path.matches(Pattern.quote(folder) + "/gm_\\d+\\.gif"));
            List<BufferedImage> frames = TestMedia.frames(new File(path));
            assertEquals(3, frames.size());
            for (int i = 0; i < 3; i++) {
                // 90x60 as typed, not doubled, per the comment above; 45,30 is each frame's
                // centre.
                assertEquals("90x60", frames.get(i).getWidth() + "x" + frames.get(i).getHeight());
                assertColor(COLORS[i], frames.get(i).getRGB(45, 30));
            }
            // 50 hundredths of a second, matching the 500 ms shown for progress 4.
            assertEquals(50, TestMedia.delayCs(new File(path), 0));
            // A successful save closes the editor after starting the share screen.
            assertTrue(editor.isFinishing());
        }
    }

    @Test
    public void backClosesAnOpenPanelFirstThenLeaves() {
        for (Activity editor : editors()) {
            click(editor, R.id.btn_frame);
            editor.onBackPressed();
            // The first back press only hides the open panel, setting it to GONE.
            assertEquals(View.GONE, editor.findViewById(R.id.frameLayout).getVisibility());
            assertFalse(editor.isFinishing());
            editor.onBackPressed();
            assertTrue(editor.isFinishing());
        }
    }

    @Test
    public void everyCatalogEffectMatchesAnIconAndBuildsItsFilter() throws Exception {
        List<?> previous = null;
        for (Activity editor : editors()) {
            // The effect list must show 21 icons, one per filter type.
            assertEquals(21, ((RecyclerView) editor.findViewById(R.id.effectRecycleView)).getAdapter().getItemCount());
            // The two editors keep their catalogs in fields of different names; each catalog has a
            // public "filters" list.
            Field field = editor.getClass().getDeclaredField(
                    editor instanceof GifEditorActivity ? "filterCatalog" : "filterFactory");
            field.setAccessible(true);
            Object catalog = field.get(editor);
            List<?> types = (List<?>) catalog.getClass().getField("filters").get(catalog);
            assertEquals(21, types.size());
            // Both editors must offer the same filter types in the same order.
            if (previous != null) {
                assertEquals(previous, types);
            }
            previous = types;
            // Both catalogs take GifEditorActivity.FilterType, so they share one enum, and every
            // type must build a non-null filter.
            Method create = catalog.getClass().getDeclaredMethod("createFilter", GifEditorActivity.FilterType.class);
            create.setAccessible(true);
            for (Object type : types) {
                assertNotNull(type.toString(), create.invoke(catalog, type));
            }
        }
    }

    @Test
    public void screensGivenAMissingGifCloseWithAMessage() {
        String missing = new File(Environment.getExternalStorageDirectory(), "gone.gif").getPath();
        // The three screens that are opened with a "gifPath" extra.
        for (Class<? extends Activity> screen : List.of(GifEditorActivity.class, GifToImageActivity.class, GifCompressActivity.class)) {
            ShadowToast.reset();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("gifPath", missing);
            // The screen finishes during setup instead of showing an empty editor.
            assertTrue(Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
            assertEquals("No Image Found!", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Starts each editor, with the extra the app gives it, as the loop reaches it. */
    private Iterable<Activity> editors() {
        Context c = RuntimeEnvironment.getApplication();
        Intent gifIntent = new Intent(c, GifEditorActivity.class).putExtra("gifPath", gif.getPath());
        Intent photoIntent = new Intent(c, ImageToGifActivity.class).putStringArrayListExtra("imageList", photos);
        // A fresh iterator is made per call, and the toast reset runs just before each screen
        // starts, so toast checks see only that screen's messages.
        return () -> Stream.<Supplier<Activity>>of(
                () -> Robolectric.buildActivity(GifEditorActivity.class, gifIntent).setup().get(),
                () -> Robolectric.buildActivity(ImageToGifActivity.class, photoIntent).setup().get())
                .map(start -> {
                    ShadowToast.reset();
                    return start.get();
                }).iterator();
    }

    /** The save task runs on AsyncTask's real pool and posts its result to the paused main looper,
     * so the looper is idled until that result has started the next screen or said it failed. */
    private static Intent awaitStartedActivity(Activity activity) throws InterruptedException {
        // 1200 rounds of 50 ms allow about 60 s of real time; the loop stops early once a start is
        // queued or the failure toast shows, and on timeout the result is null.
        for (int i = 0; i < 1200 && shadowOf(activity).peekNextStartedActivity() == null
                && !"Save failed!".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNextStartedActivity consumes the intent, so a later call will not see the same start
        // again.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the tasks due now, such as UI updates that the click posted, without moving the
        // clock on.
        idleFor(0);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void speed(Activity activity, int progress) {
        ((SeekBar) activity.findViewById(R.id.seekBarSpeed)).setProgress(progress);
    }

    private static void setSize(Activity activity, String width, String height) {
        ((EditText) activity.findViewById(R.id.setWidth)).setText(width);
        ((EditText) activity.findViewById(R.id.setHeight)).setText(height);
        // Sets the size only through the set button, the way a user would after typing.
        click(activity, R.id.setSize);
    }

    /** What the preview shows at frame index of a playback. */
    private static Bitmap playTo(Activity activity, int index) {
        click(activity, R.id.btn_play);
        // Index 0 shows the first frame without moving the clock; each further index adds one 500
        // ms step at progress 4.
        idleFor(500L * index);
        Bitmap shown = preview(activity);
        // A second click stops playback, so later steps begin from a stopped editor.
        click(activity, R.id.btn_play);
        return shown;
    }

    /** Screen width less 60 dp. */
    private static int frameSide(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The cast truncates; for example, a 720 px wide screen at density 2 gives 720 - 120 =
        // 600.
        return (int) (metrics.widthPixels - 60 * metrics.density);
    }

    private static Bitmap preview(Activity activity) {
        // Both casts assume the preview holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewGif)).getDrawable()).getBitmap();
    }

    private static int center(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** Photos go through JPEG and GIFs through a palette, so each channel may be a little off. */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            // Checks blue, green and red in turn; alpha is never compared. A channel may differ by
            // up to 48, so 0xFF against 0xD0 (47 apart) passes.
            int e = (expected >> shift) & 0xFF, a = (actual >> shift) & 0xFF;
            assertTrue(Integer.toHexString(actual), Math.abs(e - a) <= 48);
        }
    }
}
