/*
 * Checks BitmapScaler.scale in its two modes. FIT shrinks a bitmap to lie within the box while
 * keeping its aspect ratio. CROP fills the box exactly and keeps the middle of the longer side.
 * thirds() builds source bitmaps whose middle third is green, so CROP's centring shows up in pixel
 * colours.
 */
package com.melneria.photogifmaker.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapScalerTest {

    @Test
    public void fitKeepsTheAspectRatioInsideTheBox() {
        Bitmap wide = BitmapScaler.scale(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 50, 50, BitmapScaler.ScaleMode.FIT);
        // 200 x 100 into 50 x 50: the smaller factor, 50 / 200 = 0.25, gives 50 x 25.
        assertEquals(50, wide.getWidth());
        assertEquals(25, wide.getHeight());
        Bitmap tall = BitmapScaler.scale(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888), 60, 80, BitmapScaler.ScaleMode.FIT);
        // 100 x 400 into 60 x 80: the factors are 0.6 and 0.2, and 0.2 gives 20 x 80.
        assertEquals(20, tall.getWidth());
        assertEquals(80, tall.getHeight());
    }

    @Test
    public void cropFillsTheBoxAndKeepsTheCentre() {
        Bitmap fromWide = BitmapScaler.scale(thirds(300, 100), 50, 50, BitmapScaler.ScaleMode.CROP);
        assertEquals(50, fromWide.getWidth());
        assertEquals(50, fromWide.getHeight());
        // Filling 50 x 50 from 300 x 100 scales by 0.5 to 150 x 50. The centred 50 columns are
        // source columns 100 to 200, the green third, so samples near both edges are green.
        assertEquals(Color.GREEN, fromWide.getPixel(25, 25));
        assertEquals(Color.GREEN, fromWide.getPixel(1, 25));
        assertEquals(Color.GREEN, fromWide.getPixel(48, 25));
        Bitmap fromTall = BitmapScaler.scale(thirds(100, 300), 50, 50, BitmapScaler.ScaleMode.CROP);
        assertEquals(50, fromTall.getWidth());
        assertEquals(50, fromTall.getHeight());
        assertEquals(Color.GREEN, fromTall.getPixel(25, 1));
        assertEquals(Color.GREEN, fromTall.getPixel(25, 48));
    }

    /**
     * Red outer thirds along the longer side, green middle third.
     */
    private static Bitmap thirds(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        if (width > height) {
            // Integer division: for a width of 300 the green band runs from 100 to 200.
            canvas.drawRect(width / 3, 0, 2 * width / 3, height, green);
        } else {
            canvas.drawRect(0, height / 3, width, 2 * height / 3, green);
        }
        return bitmap;
    }
}
