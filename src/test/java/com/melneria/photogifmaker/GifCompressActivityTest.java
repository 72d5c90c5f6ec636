/*
 * Drives the compress screen end to end under Robolectric. A three-frame red, green and blue GIF
 * written by TestMedia is opened through the "gifPath" extra, and the frame-rate and resolution
 * seek bars are moved. Playback is then started and paused on the paused main looper, and two
 * saves are run, one that fails and one that succeeds. The saved file is read back with the JDK
 * codec to check its frame count, size and delays, and the share intent it leads to is opened.
 */
package com.melneria.photogifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GifCompressActivityTest {

    @Test
    public void setsRateAndSizePlaysAndSavesCompressedGif() throws Exception {
        File external = Environment.getExternalStorageDirectory();
        // Frames are 100 x 100 px and 10 hundredths of a second each; the frame-rate setting below
        // replaces that delay in playback and in the saved file.
        File gif = TestMedia.gif(new File(external, "in.gif"), 100, 100, 10, 0xFF0000, 0x00FF00, 0x0000FF);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifCompressActivity.class)
                .putExtra("gifPath", gif.getAbsolutePath());
        GifCompressActivity activity = Robolectric.buildActivity(GifCompressActivity.class, intent).setup().get();
        ImageView preview = activity.findViewById(R.id.imageViewGif);
        // The centre pixel of the first, red frame, fully opaque.
        assertEquals(0xFFFF0000, shown(preview).getPixel(50, 50));

        SeekBar fps = activity.findViewById(R.id.fpsSeekBar);
        TextView fpsText = activity.findViewById(R.id.fpsValueText);
        // The three settings cover the top value, progress 0 giving the floor of 1 FPS, and the 5
        // FPS value kept for the rest of the test.
        fps.setProgress(20);
        assertEquals("10 FPS", fpsText.getText().toString());
        fps.setProgress(0);
        assertEquals("1 FPS", fpsText.getText().toString());
        fps.setProgress(4);
        assertEquals("5 FPS", fpsText.getText().toString());

        SeekBar resolution = activity.findViewById(R.id.resolutionSeekBar);
        // Progress 37 is expected to read 30 %, not the raw progress.
        resolution.setProgress(37);
        assertEquals("30 %", ((TextView) activity.findViewById(R.id.resolutionValueText)).getText().toString());
        // Moving the bar alone does not rebuild the preview, so the stop-tracking callback is
        // called by hand.
        shadowOf(resolution).getOnSeekBarChangeListener().onStopTrackingTouch(resolution);
        // 100 px less 30 dp at Robolectric's density 1.
        assertEquals(70, shown(preview).getWidth());

        ImageView play = activity.findViewById(R.id.btn_play);
        play.performClick();
        // Idling runs what the click posted; the first frame is still shown because no clock time
        // has passed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.btn_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(0xFFFF0000, shown(preview).getPixel(35, 35));
        // At 5 FPS one frame lasts 1000 / 5 = 200 ms, so advancing the clock by that much reaches
        // the green frame; (35, 35) is the centre of the 70 px frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0xFF00FF00, shown(preview).getPixel(35, 35));
        play.performClick();
        assertEquals(R.drawable.btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // A second of clock time would span five frames at 5 FPS, so the unchanged pixel shows
        // that pausing stops the frame timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0xFF00FF00, shown(preview).getPixel(35, 35));

        // While a file stands where the folder goes, the save fails and says so.
        File folder = new File(external, activity.getString(R.string.app_name) + "/COMPRESSED");
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        clickAndFinishTask(activity.findViewById(R.id.btn_save));
        assertEquals("Save failed!", ShadowToast.getTextOfLatestToast());
        // A failed save starts no share screen and leaves this screen open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Removing the blocking file lets the next save create the folder.
        folder.delete();

        clickAndFinishTask(activity.findViewById(R.id.btn_save));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("compressed_Gif_\\d+\\.gif"));
        // All three input frames are kept.
        assertEquals(3, TestMedia.frames(saved[0]).size());
        // The GIF keeps the size of its compressed frames.
        assertEquals(70, TestMedia.frames(saved[0]).get(0).getWidth());
        assertEquals(70, TestMedia.frames(saved[0]).get(0).getHeight());
        // 20 hundredths is the 200 ms frame length at 5 FPS, not the input's 10.
        for (int i = 0; i < 3; i++) {
            assertEquals(20, TestMedia.delayCs(saved[0], i));
        }
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareGifActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getAbsolutePath(), share.getStringExtra("gifPath"));
        // Building the share screen from this intent checks that it opens with what the compress
        // screen sends.
        Robolectric.buildActivity(ShareGifActivity.class, share).setup();
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs the AsyncTask's background work inline on this thread, so that its result is already
     * posted when the paused main looper is idled; a pool thread would race the idle.
     */
    private static void clickAndFinishTask(View button) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast fails if the ImageView holds anything other than a BitmapDrawable.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
