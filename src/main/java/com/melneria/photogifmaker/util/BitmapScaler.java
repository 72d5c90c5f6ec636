package com.melneria.photogifmaker.util;

import android.graphics.Bitmap;

/**
 * Scales a bitmap into a width x height box, keeping its aspect ratio.
 */
public class BitmapScaler {

    public enum ScaleMode {
        /**
         * The whole picture fits inside the box, so one side may come out shorter.
         */
        FIT,
        /**
         * The picture fills the box and what overhangs it is cut off evenly on both sides.
         */
        CROP
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height, ScaleMode mode) {
        float widthRatio = (float) width / bitmap.getWidth();
        float heightRatio = (float) height / bitmap.getHeight();
        float ratio = mode == ScaleMode.FIT ? Math.min(widthRatio, heightRatio) : Math.max(widthRatio, heightRatio);
        // A side never shrinks below one pixel, which createScaledBitmap refuses.
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        if (mode == ScaleMode.FIT) {
            return scaled;
        }
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
    }
}
