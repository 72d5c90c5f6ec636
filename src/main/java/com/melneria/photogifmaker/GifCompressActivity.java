/*
 * Shows a decoded GIF as a looping preview and re-encodes it, optionally shrunk, into a new GIF
 * file on external storage. onCreate decodes every frame of the file named by the gifPath extra
 * into originalFrames. Releasing the resolution bar rebuilds compressedFrames from those frames,
 * and playback and encoding use compressedFrames once it has entries, otherwise originalFrames.
 * The frame-rate bar sets frameRate, which drives both the preview delay and the encoder. Saving
 * runs SaveGifTask off the main thread; on success it opens the share screen and closes this
 * screen.
 */
package com.melneria.photogifmaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melneria.photogifmaker.util.BitmapScaler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class GifCompressActivity extends Activity implements View.OnClickListener {


    private ImageView gifImageView;
    /**
     * Frames as decoded, kept unchanged so that every resize starts from full size rather than
     * from an earlier resized copy.
     */
    protected ArrayList<Bitmap> originalFrames;
    /**
     * Resized copies of originalFrames; empty until the resolution bar is first released, after
     * which preview and save use this list instead.
     */
    protected ArrayList<Bitmap> compressedFrames;
    private ImageView playButton;
    private String outputPath;

    /**
     * True while no preview loop is posted; the play button uses it to choose between starting and
     * stopping.
     */
    private boolean isStopped = true;
    Handler frameHandler;
    ProgressDialog loadingDialog;
    /**
     * Frames per second for both preview and output, kept at baseFrameRate plus the bar's
     * progress, so from 1 to 10.
     */
    float frameRate = 1.0f;

    float baseFrameRate = 1.0f;
    private TextView fpsText;
    private TextView resolutionText;
    private int screenWidth;
    private int screenHeight;
    private AdHelper adHelper;
    /**
     * Shown as a percent but applied as that many dp taken off each frame's width; always a
     * multiple of 10 from 0 to 100.
     */
    int resolutionPercent = 10;
    private int scaledWidth;
    private int quality = 1;
    private AdView adView;
    private String gifPath;


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_play:
                // Plays the resized frames if any exist, otherwise the originals; a second tap
                // goes to stopPlayback, which sets isStopped back to true.
                if (isStopped) {
                    startPlayback(compressedFrames.isEmpty() ? originalFrames : compressedFrames);
                    isStopped = false;

                } else {
                    stopPlayback();
                }
                break;

            case R.id.btn_back:
                finish();
                adHelper.showAd();

                break;

            case R.id.btn_save:

                // Makes sure the target folder under the app's name exists before the background
                // write opens a file in it.
                final File savePath = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/COMPRESSED");
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }

                // The path is relative to external storage and starts with a slash, and
                // writeGifFile prefixes the storage root; the millisecond timestamp gives each
                // save its own name.
                outputPath = "/" + getString(R.string.app_name) + "/COMPRESSED/compressed_Gif_" + System.currentTimeMillis() + ".gif";
                // The String array is passed as the varargs array itself, which is why
                // doInBackground can cast its parameters to String[].
                new SaveGifTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{outputPath});
                break;


        }

    }


    /**
     * Plays frames by posting a Runnable that reposts itself on a new main-thread Handler;
     * stopPlayback cancels it by clearing that Handler's queue.
     */
    private void startPlayback(final ArrayList<Bitmap> frames) {
        // Checks the original list even when compressed frames are passed, since compressed frames
        // are only ever built from the originals.
        if (originalFrames == null || originalFrames.isEmpty()) {
            Toast.makeText(this, "Select images first!", Toast.LENGTH_SHORT).show();
            return;

        }

        if (frameRate != 0.0) {
            playButton.setImageResource(R.drawable.btn_pause);

        } else {

            Toast.makeText(this, "Set frame rate first!", Toast.LENGTH_SHORT).show();
        }


        // A new Handler is made on each start, so stopPlayback reaches only the most recent loop.
        frameHandler = new Handler();
        Runnable runnable = new Runnable() {
            // Index of the next frame, local to this loop, so each restart begins at the first
            // frame.
            int i = 0;


            @Override
            public void run() {
                gifImageView.setImageBitmap(frames.get(i));
                i++;
                // Wraps to the start: with 3 frames the shown indexes run 0, 1, 2, 0 and so on.
                if (i >= frames.size()) {
                    i = 0;
                }


                try {

                    if (frameRate != 0.0) {
                        // The delay is read on each cycle, so moving the bar changes the speed
                        // while playing; at 4 FPS it is 1000 / 4 = 250 ms.
                        frameHandler.postDelayed(this, (long) (1000 / frameRate));
                    } else {

                        // With no frame rate the loop ends after one frame and the play icon comes
                        // back.
                        playButton.setImageResource(R.drawable.btn_play);
                        playButton.setVisibility(View.VISIBLE);
                        frameHandler.removeCallbacksAndMessages(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };


        frameHandler.post(runnable);
    }

    /**
     * Caches the display size in pixels; screenWidth feeds the resolution bar's width value.
     */
    private void readScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        try {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Marks playback stopped and drops any pending frame post; any exception here, such as
     * frameHandler being null before the first play, is only logged.
     */
    private void stopPlayback() {
        isStopped = true;

        try {

            playButton.setImageResource(R.drawable.btn_play);
            frameHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands the saved GIF's absolute path to the share screen under the same gifPath key that this
     * screen reads.
     */
    public void openShareScreen(String outputPath) {
        Intent showGifIntent = new Intent(GifCompressActivity.this, ShareGifActivity.class);

        showGifIntent.putExtra("gifPath", outputPath);
        startActivity(showGifIntent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_compress);

        readScreenMetrics();

        // One dialog is shared with SaveGifTask, which shows and dismisses it; touching outside it
        // does not close it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Please Wait...");
        loadingDialog.setCanceledOnTouchOutside(false);


        adHelper = new AdHelper(this);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        playButton = (ImageView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        gifImageView = (ImageView) findViewById(R.id.imageViewGif);

        originalFrames = new ArrayList<>();
        compressedFrames = new ArrayList<>();

        // Path of the GIF to work on, supplied by the screen that started this one.
        gifPath = getIntent().getStringExtra("gifPath");


        GifDecoder decoder = new GifDecoder();

        try {
            // A missing file shows a message and closes the screen, returning before the seek bars
            // are set up.
            decoder.read(new FileInputStream(gifPath), 150);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "No Image Found!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        int n = decoder.getFrameCount();

        for (int i = 0; i < n; i++) {
            // The decoder is advanced before each read, so decoded frame i lands at index i of
            // originalFrames.
            decoder.advance();   // move one frame

            // Each frame is scaled to its own width and height, so originalFrames keep the decoded
            // size.
            Bitmap bitmap = BitmapScaler.scale(decoder.getCurrentFrame(), decoder.getCurrentFrame().getWidth(), decoder.getCurrentFrame().getHeight(), BitmapScaler.ScaleMode.FIT);
            originalFrames.add(bitmap);

            Log.v("Decode", "===>Frame " + i + ": " + decoder.getDelay(i) + "]");
        }



        // Shows the first frame as a still image until play is pressed.
        gifImageView.setImageBitmap(originalFrames.get(0));


        // framerate seek bar
        fpsText = (TextView) findViewById(R.id.fpsValueText);
        SeekBar seekBar = (SeekBar) findViewById(R.id.fpsSeekBar);
        seekBar.incrementProgressBy(1);
        seekBar.setProgress(0);
        // Progress runs from 0 to 9, which gives 1 to 10 FPS with baseFrameRate at 1.
        seekBar.setMax(10 - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 4 gives 5.0 FPS and the label "5 FPS".
                frameRate = baseFrameRate + progress;
                fpsText.setText(((int) frameRate) + " FPS");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        resolutionText = (TextView) findViewById(R.id.resolutionValueText);
        SeekBar resolutionbar = (SeekBar) findViewById(R.id.resolutionSeekBar);
        resolutionbar.incrementProgressBy(10);
        resolutionbar.setMax(100);
        resolutionbar.setProgress(0);

        resolutionbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Integer division drops the units digit: progress 37 becomes 3, so
                // resolutionPercent is 30.
                progress = progress / 10;
                resolutionPercent = progress * 10;
                // Only a preview value based on screen width; the release handler recomputes
                // scaledWidth for each frame.
                scaledWidth = (int) (screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resolutionPercent, getResources().getDisplayMetrics()));
                resolutionText.setText((resolutionPercent) + " %");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Stops playback first, because the running loop reads from the same list that is
                // about to be cleared.
                stopPlayback();

                if (!compressedFrames.isEmpty()) {
                    compressedFrames.clear();
                }

                // Always resizes from the originals, so repeated releases don't shrink the frames
                // further each time.
                for (Bitmap bitmap : originalFrames) {
                    // Subtracts resolutionPercent dp converted to pixels: at density 2 and 30 %,
                    // 60 px come off a 300 px frame, leaving 240, which is used as both target
                    // width and height.
                    scaledWidth = (int) (bitmap.getWidth() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resolutionPercent, getResources().getDisplayMetrics()));
                    Bitmap resizedFrame = BitmapScaler.scale(bitmap, scaledWidth, scaledWidth, BitmapScaler.ScaleMode.FIT);
                    compressedFrames.add(resizedFrame);
                }

                // Shows the first resized frame so the new size is visible without playing.
                gifImageView.setImageBitmap(compressedFrames.get(0));


            }
        });

    }


    /**
     * Encodes the chosen frames into an in-memory GIF at the current frame rate and returns null
     * only when frameRate is 0; SaveGifTask calls it on its background thread.
     */
    public byte[] encodeGif() {
        if(frameRate ==0)
        {
            Toast.makeText(this, "Set frame rate first!", Toast.LENGTH_SHORT).show();
            return null;

        }
        // Makes the same choice as playback: the resized frames once the bar has been released,
        // otherwise the originals.
        ArrayList<Bitmap> frames = compressedFrames.isEmpty() ? originalFrames : compressedFrames;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The output keeps the size of the chosen frames, for example 70x70 for 100x100 frames
        // less 30 dp at density 1.
        int width = frames.get(0).getWidth(), height = frames.get(0).getHeight();
        GifEncoder gifEncoder = new GifEncoder(this.frameRate);
        gifEncoder.setRepeat(0);
        gifEncoder.setQuality(quality);

        // The calls run in the order start, setSize, one addFrame per frame, then finish, and the
        // bytes are taken from the stream only after finish.
        gifEncoder.start(outputStream);
        gifEncoder.setSize(width, height);

        for (Bitmap bitmap : frames) {


            gifEncoder.addFrame(bitmap);


        }

        gifEncoder.finish();

        return outputStream.toByteArray();
    }

    /**
     * Uses raw AsyncTask types: doInBackground and onPostExecute forward to the typed writeGifFile
     * and onGifSaved, casting the parameters and the result.
     */
    private class SaveGifTask extends AsyncTask {
        /**
         * The file being written, kept so that a failed write can delete it and a finished one can
         * be media-scanned.
         */
        File mainFile;
        /**
         * External storage root, set in writeGifFile and used again by onGifSaved to rebuild the
         * absolute path.
         */
        String directory;


        protected String writeGifFile(String... strings) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);


            // Writes only when a GIF was decoded.
            if (!originalFrames.isEmpty()) {

                directory = Environment.getExternalStorageDirectory().toString();

                try {
                    // strings[0] starts with a slash, so joining gives the storage root, then the
                    // app folder, COMPRESSED, and the timestamped name.
                    mainFile = new File(directory + strings[0]);
                    // try-with-resources closes the stream whether or not the write throws.
                    try (FileOutputStream fos = new FileOutputStream(mainFile)) {
                        fos.write(encodeGif());
                    }


                } catch (Exception e) {

                    e.printStackTrace();
                    // No part-written file is left, and null tells onGifSaved it failed.
                    mainFile.delete();
                    return null;
                }
            } else

            {
                Toast.makeText(GifCompressActivity.this, " no images are selected", Toast.LENGTH_SHORT).show();
            }

            // Returns the relative path unless the write failed, and onGifSaved prefixes the
            // directory again.
            return strings[0];
        }

        /**
         * Runs on the main thread after the write; a null path means the write threw.
         */
        protected void onGifSaved(String filePath) {
            super.onPostExecute(filePath);
            if (filePath == null) {
                loadingDialog.dismiss();
                Toast.makeText(GifCompressActivity.this, "Save failed!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Joins the root and the relative path again to give the share screen an absolute
            // path.
            openShareScreen(directory + filePath);

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            try {

                // Before API 19 a media-mounted broadcast asks for a rescan of DCIM; from 19 on,
                // only the new file is scanned.
                if (Build.VERSION.SDK_INT < 19) {
                    GifCompressActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))));
                } else {

                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mainFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // After the share screen is started, this screen shows the ad and closes, so leaving
            // the share screen does not come back here.
            adHelper.showAd();
            Toast.makeText(GifCompressActivity.this, "Saved Successfully.", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return writeGifFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onGifSaved((String) result);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the shared dialog before the background write starts; onGifSaved dismisses it
            // on both outcomes.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

        }
    }

}
