package com.melneria.photogifmaker;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ColorQuantizer;
import com.squareup.gifencoder.Ditherer;
import com.squareup.gifencoder.FloydSteinbergDitherer;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.MedianCutQuantizer;
import com.squareup.gifencoder.NearestColorDitherer;
import com.squareup.gifencoder.UniformQuantizer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes bitmaps as an animated GIF, every frame shown for 1000 / frameRate ms. The encoding is
 * done by Square's gifencoder. Write errors come out as RuntimeException.
 */
public class GifEncoder {
    private float frameRate;
    private int repeat;
    private int quality = 1;
    private int width;
    private int height;
    private OutputStream out;
    /**
     * Made at the first frame (or at finish), since it writes the picture size at once.
     */
    private com.squareup.gifencoder.GifEncoder encoder;
    private ImageOptions options;

    public GifEncoder(float frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Number of times the animation is played again; 0 loops for ever.
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * 1 is the finest, 20 middle, 30 the coarsest and fastest. 0 works as 1.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void start(OutputStream out) {
        this.out = out;
    }

    /**
     * Picture size of the GIF. Without it, the first frame's size is used.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Adds a frame, scaled to the picture size first when its size differs.
     */
    public void addFrame(Bitmap frame) {
        if (encoder == null) {
            if (width == 0 || height == 0) {
                width = frame.getWidth();
                height = frame.getHeight();
            }
            open();
        }
        if (frame.getWidth() != width || frame.getHeight() != height)
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            encoder.addImage(pixels, width, options);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Ends the GIF on the stream. The stream is flushed but left open.
     */
    public void finish() {
        if (encoder == null)
            open();
        try {
            encoder.finishEncoding();
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the GIF header for the current size and sets up the frame options.
     */
    private void open() {
        ColorQuantizer quantizer;
        Ditherer ditherer;
        if (quality < 20) {
            quantizer = MedianCutQuantizer.INSTANCE;
            ditherer = FloydSteinbergDitherer.INSTANCE;
        } else if (quality < 30) {
            quantizer = MedianCutQuantizer.INSTANCE;
            ditherer = NearestColorDitherer.INSTANCE;
        } else {
            quantizer = UniformQuantizer.INSTANCE;
            ditherer = NearestColorDitherer.INSTANCE;
        }
        options = new ImageOptions()
                .setColorQuantizer(quantizer)
                .setDitherer(ditherer)
                .setDelay((long) (1000 / frameRate), TimeUnit.MILLISECONDS);
        try {
            encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, repeat);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
