/*
 * Tests GifDecoder and GifEncoder on files in external storage. The decoder reads a three-colour
 * GIF from TestMedia. Encoded files are read back through TestMedia.frames and delayCs, and once
 * as raw bytes. encode() is the one path to the encoder: frame rate, repeat 0, quality, start, an
 * optional setSize, every frame, then finish. The quality test encodes one noisy frame at settings
 * 30, 20 and 1 and compares the red channels and squared error.
 */
package com.melneria.photogifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class GifCodecTest {

    private final File dir = Environment.getExternalStorageDirectory();

    @Test
    public void decoderGivesFramesInOrderWithTheirDelays() throws IOException {
        // A 6x4 GIF of red, green and blue frames; the test expects the decoder to report 70 as
        // each frame's delay.
        File gif = TestMedia.gif(new File(dir, "in.gif"), 6, 4, 7, 0xFF0000, 0x00FF00, 0x0000FF);
        GifDecoder decoder = new GifDecoder();
        // A status of 0 is expected from a successful read.
        assertEquals(0, decoder.read(new FileInputStream(gif), 150));
        assertEquals(3, decoder.getFrameCount());
        int[] colors = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        for (int i = 0; i < 3; i++) {
            // advance comes before the first read, so after i + 1 calls the current frame is frame
            // i.
            decoder.advance();
            assertEquals(colors[i], decoder.getCurrentFrame().getPixel(3, 2));
            // A second read must give the same pixel, so getCurrentFrame alone does not move to
            // another frame.
            assertEquals(colors[i], decoder.getCurrentFrame().getPixel(3, 2));
            assertEquals(6, decoder.getCurrentFrame().getWidth());
            assertEquals(70, decoder.getDelay(i));
        }
    }

    @Test
    public void encoderTimesLoopsAndSizesFrames() throws IOException {
        // At 4 frames a second each delay is 25 hundredths; quality 1 is used here.
        File out = encode(4f, 0, 0, 1, solid(8, 6, 0xFFFF0000), solid(16, 12, 0xFF0000FF));
        List<BufferedImage> frames = TestMedia.frames(out);
        assertEquals(2, frames.size());
        assertEquals(25, TestMedia.delayCs(out, 1));
        // The first frame's size is the picture size, and the bigger second frame is scaled to it.
        assertEquals(8, frames.get(1).getWidth());
        assertEquals(6, frames.get(1).getHeight());
        // 4,3 is the centre of the scaled 8x6 frame, which must stay blue.
        assertEquals(0x0000FF, frames.get(1).getRGB(4, 3) & 0xFFFFFF);
        // NETSCAPE2.0 application extension: sub-block 3, 1, then the loop count (0 = for ever).
        byte[] bytes = Files.readAllBytes(out.toPath());
        // 11 is the length of "NETSCAPE2.0", so at points at the sub-block size byte that follows
        // it.
        int at = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("NETSCAPE2.0") + 11;
        assertEquals(1, bytes[at + 1]);
        // The loop count is two bytes, and their OR is 0 only when both are 0.
        assertEquals(0, bytes[at + 2] | bytes[at + 3]);

        // An explicit setSize overrides the first frame's size.
        List<BufferedImage> sized = TestMedia.frames(encode(4f, 10, 10, 1, solid(8, 6, 0xFFFF0000)));
        assertEquals(10, sized.get(0).getWidth());
        assertEquals(10, sized.get(0).getHeight());
    }

    @Test
    public void qualityPicksQuantizerAndDitherer() throws IOException {
        // About 1000 random colours, each channel in 110..141, so that the frame must be quantized.
        Random random = new Random(7);
        int[] pixels = new int[32 * 32];
        for (int i = 0; i < pixels.length; i++) {
            // 110 + nextInt(32) gives 110 to 141 in each channel.
            pixels[i] = 0xFF000000 | (110 + random.nextInt(32)) << 16 | (110 + random.nextInt(32)) << 8 | 110 + random.nextInt(32);
        }
        Bitmap frame = Bitmap.createBitmap(pixels, 32, 32, Bitmap.Config.ARGB_8888);
        BufferedImage uniform = TestMedia.frames(encode(10f, 0, 0, 30, frame)).get(0);
        BufferedImage nearest = TestMedia.frames(encode(10f, 0, 0, 20, frame)).get(0);
        BufferedImage dithered = TestMedia.frames(encode(10f, 0, 0, 1, frame)).get(0);
        long nearestError = 0;
        long ditheredError = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 32;
            int y = i / 32;
            // UniformQuantizer's 6 reds are multiples of 51; median cut keeps reds in 110..141.
            assertEquals(0, (uniform.getRGB(x, y) >> 16 & 0xFF) % 51);
            // 125.5 ± 15.5 accepts red from 110 through 141, the input's range.
            assertEquals(125.5, nearest.getRGB(x, y) >> 16 & 0xFF, 15.5);
            assertEquals(125.5, dithered.getRGB(x, y) >> 16 & 0xFF, 15.5);
            // Sums squared channel error across all 1024 pixels for both settings.
            nearestError += error(pixels[i], nearest.getRGB(x, y));
            ditheredError += error(pixels[i], dithered.getRGB(x, y));
        }
        // Floyd-Steinberg spreads each pixel's error to its neighbours; nearest colour does not.
        assertTrue(nearestError + " < " + ditheredError, nearestError < ditheredError);
    }

    private File encode(float frameRate, int width, int height, int quality, Bitmap... frames) throws IOException {
        // A unique temp name keeps the several encodes in one test from overwriting each other.
        File file = File.createTempFile("out", ".gif", dir);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            GifEncoder encoder = new GifEncoder(frameRate);
            encoder.setRepeat(0);
            encoder.setQuality(quality);
            encoder.start(stream);
            // A width of 0 means no setSize call, so the first frame's size is kept.
            if (width > 0) {
                encoder.setSize(width, height);
            }
            for (Bitmap frame : frames) {
                encoder.addFrame(frame);
            }
            // finish ends the GIF data before the stream is closed by the try.
            encoder.finish();
        }
        return file;
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int error(int a, int b) {
        int error = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            // Only blue, green and red are compared, alpha is left out; for example, differences
            // of 3, 4 and 0 give 9 + 16 + 0 = 25.
            int d = (a >> shift & 0xFF) - (b >> shift & 0xFF);
            error += d * d;
        }
        return error;
    }
}
