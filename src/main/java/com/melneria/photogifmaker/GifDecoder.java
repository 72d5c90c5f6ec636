package com.melneria.photogifmaker;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;

/**
 * Reads a GIF and hands out its frames one by one, each as a whole picture. The decoding is done
 * by Glide's StandardGifDecoder.
 */
public class GifDecoder {
    private StandardGifDecoder decoder;
    /**
     * The frame decoded at the last advance, or null before the first one.
     */
    private Bitmap currentFrame;

    public GifDecoder() {
        decoder = new StandardGifDecoder(new FreshBitmapProvider());
    }

    /**
     * Reads the whole stream and closes it. contentLength is only a size hint for the buffer.
     * Returns StandardGifDecoder's status.
     */
    public int read(InputStream is, int contentLength) {
        return decoder.read(is, contentLength);
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    /**
     * Moves to the next frame (the first one on the first call) and decodes it, so that frames
     * are drawn in order and each one sits on what the earlier ones left.
     */
    public void advance() {
        decoder.advance();
        currentFrame = decoder.getNextFrame();
    }

    /**
     * The frame of the last advance. The decoder never draws on a bitmap once it has returned it,
     * so the same picture comes back until the next advance.
     */
    public Bitmap getCurrentFrame() {
        return currentFrame;
    }

    /**
     * Delay of frame n in ms, or -1 when n is not a frame.
     */
    public int getDelay(int n) {
        return decoder.getDelay(n);
    }

    /**
     * Gives a new bitmap or array on every call and keeps nothing.
     */
    private static class FreshBitmapProvider
            implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
