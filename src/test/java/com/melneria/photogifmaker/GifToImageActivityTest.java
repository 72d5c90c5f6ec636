/*
 * Opens the GIF-to-image screen on a three-frame 40 x 40 GIF and taps the second frame in the
 * strip. It then checks that the main view shows that frame, that saving writes it as a numbered
 * PNG under the app's DCIM folder, and that the share screen gets the PNG path. A second screen
 * opened on the same GIF saves under the next number.
 */
package com.melneria.photogifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GifToImageActivityTest {

    @Test
    public void tappedFrameIsShownAndSavedAsNumberedPng() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = Environment.getExternalStorageDirectory();
        File gif = TestMedia.gif(new File(external, "in.gif"), 40, 40, 10, 0xFF0000, 0x00FF00, 0x0000FF);
        GifToImageActivity activity = open(gif);
        RecyclerView strip = activity.findViewById(R.id.gifManageRecycleView);
        // One strip item per GIF frame.
        assertEquals(3, strip.getAdapter().getItemCount());

        TestViews.tapItem(strip, 1);
        ImageView main = activity.findViewById(R.id.mainImageView);
        BitmapDrawable shown = (BitmapDrawable) main.getDrawable();
        // Samples mid-width at row 10 of whatever size the shown bitmap has; green is frame 1.
        assertEquals(0xFF00FF00, shown.getBitmap().getPixel(shown.getBitmap().getWidth() / 2, 10));

        activity.findViewById(R.id.btn_save).performClick();
        File png = new File(external, activity.getString(R.string.app_name) + "/DCIM/gif_to_image1.png");
        BufferedImage saved = ImageIO.read(png);
        // getRGB returns ARGB, so the mask drops alpha before comparing with 0x00FF00.
        assertEquals(0x00FF00, saved.getRGB(saved.getWidth() / 2, saved.getHeight() / 2) & 0xFFFFFF);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareGifActivity.class.getName(), share.getComponent().getClassName());
        // The PNG path travels under the same "gifPath" key that GIFs use.
        assertEquals(png.getAbsolutePath(), share.getStringExtra("gifPath"));
        Robolectric.buildActivity(ShareGifActivity.class, share).setup();
        assertTrue(activity.isFinishing());

        // gif_to_image1.png already exists, so this save has to take number 2 instead of
        // overwriting it.
        open(gif).findViewById(R.id.btn_save).performClick();
        assertTrue(new File(png.getParentFile(), "gif_to_image2.png").isFile());
    }

    /**
     * setup() takes the activity through create, start and resume with the GIF path extra.
     */
    private static GifToImageActivity open(File gif) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifToImageActivity.class).putExtra("gifPath", gif.getAbsolutePath());
        return Robolectric.buildActivity(GifToImageActivity.class, intent).setup().get();
    }
}
