/*
 * Decodes the GIF file named by the "gifPath" intent extra into bitmaps, lets the user filter,
 * resize and border its frames, previews them in a loop, and encodes the result to a new GIF on
 * external storage before opening ShareGifActivity. onCreate fills frames once. Every other list
 * is built from it: an effect rebuilds effectFrames, the size modes derive resizedFrames or
 * thumbnailFrames from effectFrames when it has content and from frames otherwise, and a border
 * derives overlayFrames from the list of the current mode. The flags useOriginal, useResized,
 * useThumbnails and useOverlay, together with sizeMode, decide which list is played and which is
 * encoded. Saving runs encodeGif on an AsyncTask worker thread, writes the bytes to a timestamped
 * file, and then hands the absolute path to the share screen.
 */
package com.melneria.photogifmaker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melneria.photogifmaker.filter.Filter1977;
import com.melneria.photogifmaker.filter.FilterAmaro;
import com.melneria.photogifmaker.filter.FilterBrannan;
import com.melneria.photogifmaker.filter.FilterEarlybird;
import com.melneria.photogifmaker.filter.FilterHefe;
import com.melneria.photogifmaker.filter.FilterHudson;
import com.melneria.photogifmaker.filter.FilterInkwell;
import com.melneria.photogifmaker.filter.FilterLomo;
import com.melneria.photogifmaker.filter.FilterLordKelvin;
import com.melneria.photogifmaker.filter.FilterNashville;
import com.melneria.photogifmaker.filter.FilterRise;
import com.melneria.photogifmaker.filter.FilterSierra;
import com.melneria.photogifmaker.filter.FilterSutro;
import com.melneria.photogifmaker.filter.FilterToaster;
import com.melneria.photogifmaker.filter.FilterValencia;
import com.melneria.photogifmaker.filter.FilterWalden;
import com.melneria.photogifmaker.filter.FilterXproII;
import com.melneria.photogifmaker.util.BitmapScaler;
import com.melneria.photogifmaker.util.RecyclerItemClickListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

public class GifEditorActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * sizeMode is 0, 1 or 2, as set by onSizeClick, and picks the branch in btn_play and in
     * encodeGif. quality starts at 0 and becomes 1, 20 or 30 only when a choice is made in the
     * save dialog. It is passed unchanged to the encoder.
     */
    int sizeMode, quality = 0;
    /**
     * Frames per second, always progress times 0.5. Zero means stopped: play only shows one frame
     * and saving is refused. Otherwise the delay between frames is 1000 / frameRate ms.
     */
    float frameRate;
    TextView speedText;
    /**
     * A new Handler is made by each playFrames call. It stays null until the first play, which is
     * why stopPlayback wraps its call in a try.
     */
    Handler playHandler;
    /**
     * Shown by SaveGifTask.onPreExecute and dismissed in onSaveFinished, whether the save succeeds
     * or fails.
     */
    ProgressDialog progressDialog;
    private FilterCatalog filterCatalog;
    private AdHelper adHelper;
    private AdView adView;
    private ImageView previewView;
    private GPUImage gpuImage;
    private RecyclerView gifManageList, effectList, frameList;
    private GifFrameAdapter gifAdapter;
    /**
     * Holds 21 icons, one per entry of FilterCatalog.filters, which also has 21. A tap at position
     * n applies filters.get(n), so the two must keep the same order and length.
     */
    private int[] effectIcons = {
            R.mipmap.filter1, R.mipmap.filter2, R.mipmap.filter3, R.mipmap.filter4,
            R.mipmap.filter5, R.mipmap.filter6, R.mipmap.filter7, R.mipmap.filter8,
            R.mipmap.filter9, R.mipmap.filter10, R.mipmap.filter11, R.mipmap.filter12,
            R.mipmap.filter13, R.mipmap.filter14, R.mipmap.filter15, R.mipmap.filter16,
            R.mipmap.filter17, R.mipmap.filter18, R.mipmap.filter19, R.mipmap.filter20,
            R.mipmap.filter21};
    /**
     * Holds 16 border drawables. The position tapped in frameList indexes this array directly,
     * both for the icon and for the bitmap laid over each frame.
     */
    private int[] frameIcons = {
            R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3, R.drawable.frame_4,
            R.drawable.frame_5, R.drawable.frame_6, R.drawable.frame_7, R.drawable.frame_8,
            R.drawable.frame_9, R.drawable.frame_10, R.drawable.frame_11, R.drawable.frame_12,
            R.drawable.frame_13, R.drawable.frame_14, R.drawable.frame_15, R.drawable.frame_16};
    /**
     * frameSize is the side of the square that every decoded frame and every bordered frame is
     * fitted into, computed once in onCreate from screenWidth.
     */
    private int frameSize, screenWidth, screenHeight;
    private String gifPath;
    /**
     * frames holds the decoded originals and is never changed after onCreate. effectFrames holds
     * one filtered copy per frame, or nothing when no effect is chosen. resizedFrames stays null
     * until resizeFrames runs. The other two lists are rebuilt whenever their mode or source
     * changes.
     */
    protected ArrayList<Bitmap> frames, resizedFrames, thumbnailFrames, effectFrames, overlayFrames;
    private ImageView playButton;
    private EditText heightInput, widthInput;
    /**
     * paused is true when btn_play should start playback and false when it should stop it.
     * onSizeClick sets exactly one of useOriginal, useResized and useThumbnails, and clears
     * useOverlay.
     */
    private boolean paused = true, useOriginal = true, useResized = false, useThumbnails = false, useOverlay = false;
    private Dialog saveDialog;
    private String savedPath;
    private LinearLayout sizeLayout;
    /**
     * Stays 1 until resizeFrames has built one resized frame per frame, then becomes 0. In size
     * mode 1, play, save and borders all check this value.
     */
    int sizeInvalid = 1;

    SeekBar.OnSeekBarChangeListener speedChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // For example, progress 4 gives 2.0 fps, and the label shows "500.0 ms".
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            frameRate = progressToFrameRate(progress);
            try {
                // Without this branch a rate of zero would divide to Infinity. Instead the label
                // shows "Stop".
                if (frameRate != 0) {
                    float delay = 1000.0f / frameRate;
                    speedText.setText(String.valueOf(delay) + " ms");
                } else {
                    speedText.setText("Stop");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Returns a new bitmap with bmp1's width, height and config. bmp1 is drawn at the origin, and
     * then bmp2, stretched to the same size, is drawn over it, so bmp1 shows only where bmp2 is
     * transparent. For example, a 400x300 frame and a 600x600 border give a 400x300 result with
     * the border squashed to fit.
     */
    private Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(bmp1, matrix, null);
        bmp2 = Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), true);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }

    /**
     * Shows the frames of playList in a loop on the main thread, one every 1000 / frameRate ms.
     * For example, 2.5 fps gives 400 ms. The guard checks frames, not playList, so callers must
     * pass a non-empty list.
     */
    private void playFrames(final ArrayList<Bitmap> playList) {

        if (frames == null || frames.isEmpty()) {
            Toast.makeText(this, "Select images first!", Toast.LENGTH_SHORT).show();
            return;
        }
        // At rate zero the toast is shown, yet the runnable still posts once: it shows the first
        // frame and then restores the play icon.
        if (frameRate != 0) {
            playButton.setImageResource(R.drawable.btn_pause);
        } else {
            Toast.makeText(GifEditorActivity.this, "Set frame rate first!", Toast.LENGTH_SHORT).show();
        }
        // playFrames is called from click handlers, so this Handler is tied to the main looper,
        // and the runnable may touch previewView.
        playHandler = new Handler();
        Runnable r = new Runnable() {
            // Each call makes a new runnable whose counter starts at 0, so every restart begins
            // from the first frame.
            int i = 0;

            @Override
            public void run() {
                previewView.setImageBitmap(playList.get(i));
                i++;
                // The counter wraps, so three frames show in the order 0, 1, 2, 0, 1 and so on.
                if (i >= playList.size()) {
                    i = 0;
                }
                try {
                    // frameRate is read on every tick, so moving the seek bar changes the speed
                    // while playing. Dragging it to zero ends the loop after the current frame.
                    if (frameRate != 0) {
                        playHandler.postDelayed(this, (long) (1000.0f / frameRate));
                    } else {
                        playButton.setImageResource(R.drawable.btn_play);
                        playButton.setVisibility(View.VISIBLE);
                        playHandler.removeCallbacksAndMessages(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        playHandler.post(r);
    }

    /**
     * Must run before frameSize is computed in onCreate. encodeGif's size mode 0 also reads
     * screenWidth.
     */
    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        try {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds thumbnailFrames from effectFrames when an effect is set, or from frames otherwise.
     * Each bitmap is scaled and centre-cropped to the first source bitmap's size, so all
     * thumbnails share one size even if the sources differ. The source list must not be empty,
     * because get(0) is read first.
     */
    private void makeThumbnails() {
        if (!thumbnailFrames.isEmpty()) {
            thumbnailFrames.clear();
        }

        if (effectFrames.isEmpty()) {
            int tbHeight = frames.get(0).getHeight();
            int tbWidth = frames.get(0).getWidth();
            for (Bitmap item : frames) {
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(item, tbWidth, tbHeight);
                thumbnailFrames.add(thumbnail);
            }
        } else {
            int tbHeight = effectFrames.get(0).getHeight();
            int tbWidth = effectFrames.get(0).getWidth();
            for (Bitmap item : effectFrames) {
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(item, tbWidth, tbHeight);
                thumbnailFrames.add(thumbnail);
            }
        }
        previewView.setImageBitmap(thumbnailFrames.get(0));
    }

    /**
     * Builds resizedFrames from the typed width and height in dp, taking effectFrames when it has
     * content and frames otherwise. On success sizeInvalid becomes 0 and the first frame is
     * previewed. On empty text or too small a size, sizeInvalid becomes 1 and the method returns
     * early.
     */
    private void resizeFrames() {
        int setHeight, setWidth;

        if (resizedFrames == null) {
            resizedFrames = new ArrayList<>();
        }
        if (resizedFrames != null && !resizedFrames.isEmpty()) {
            resizedFrames.clear();
        }

        if (heightInput.getText().toString().isEmpty() || widthInput.getText().toString().isEmpty()) {
            Toast.makeText(this, "Set size of GIF!", Toast.LENGTH_SHORT).show();
            sizeInvalid = 1;
            return;
        }

        // parseInt accepts only whole-number text. Anything else throws NumberFormatException out
        // of this method.
        setWidth = Integer.parseInt(widthInput.getText().toString());
        setHeight = Integer.parseInt(heightInput.getText().toString());

        // applyDimension multiplies by screen density. For example, 120 dp at density 1.5 gives
        // 180 px, and that is the pixel size each frame is cropped to.
        setWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, setWidth, getResources().getDisplayMetrics());
        setHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, setHeight, getResources().getDisplayMetrics());

        // The same index is used in effectFrames because the effect handler adds exactly one
        // filtered bitmap per frame.
        for (int i = 0; i <= frames.size() - 1; i++) {
            Bitmap resized;
            // The check passes when at least one side is 100 px or more and neither is 0. When it
            // fails, the method returns with sizeInvalid at 1 and resizedFrames empty.
            if ((setHeight >= 100 || setWidth >= 100) && setHeight > 0 && setWidth > 0) {
                // extractThumbnail scales to cover the target and crops the centre, so the aspect
                // ratio of the content is kept and the edges are cut off.
                if (effectFrames.isEmpty())
                    resized = ThumbnailUtils.extractThumbnail(frames.get(i), setWidth, setHeight);
                else
                    resized = ThumbnailUtils.extractThumbnail(effectFrames.get(i), setWidth, setHeight);

                resizedFrames.add(resized);
            } else {
                Toast.makeText(this, "Height and Width can't be less than 100", Toast.LENGTH_SHORT).show();
                sizeInvalid = 1;
                return;
            }
        }
        // Reached only after every frame was resized. sizeInvalid 0 unlocks play in mode 1,
        // saving, and borders on resized frames.
        Toast.makeText(this, "Size Changed!", Toast.LENGTH_SHORT).show();
        sizeInvalid = 0;
        previewView.setImageBitmap(resizedFrames.get(0));
        return;
    }

    /**
     * Sets paused first, so the next tap on btn_play starts playback even if no handler exists
     * yet. removeCallbacksAndMessages(null) drops every pending tick on playHandler.
     */
    private void stopPlayback () {
        paused = true;
        try {
            playButton.setImageResource(R.drawable.btn_play);
            playHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call. Both buttons and the three radio buttons go to onClick,
     * which has cases only for the two buttons. The choice of quality reaches this activity
     * through onCheckedChanged on the group.
     */
    private void showSaveDialog() {

        saveDialog = new Dialog(GifEditorActivity.this, R.style.alert_dialog);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(R.layout.dialog_gif_save);
        saveDialog.findViewById(R.id.btn_final_save).setOnClickListener(GifEditorActivity.this);
        saveDialog.findViewById(R.id.btn_close).setOnClickListener(GifEditorActivity.this);
        saveDialog.findViewById(R.id.rb1).setOnClickListener(GifEditorActivity.this);
        saveDialog.findViewById(R.id.rb2).setOnClickListener(GifEditorActivity.this);
        saveDialog.findViewById(R.id.rb3).setOnClickListener(GifEditorActivity.this);
        RadioGroup quality = (RadioGroup) saveDialog.findViewById(R.id.qualityLayout);
        quality.setOnCheckedChangeListener(this);
        saveDialog.show();
    }

    /**
     * A linear map with a step of 0.5. Progress 10 gives 5.0 fps, which is a 200 ms delay, and
     * progress 0 gives the stopped rate.
     */
    public float progressToFrameRate(int progress) {
        return (float) (progress * 0.5);
    }

    /**
     * fName is the absolute path of the saved file, passed to ShareGifActivity under the key
     * "gifPath".
     */
    public void startShareActivity(String fName) {
        Intent intent = new Intent(this, ShareGifActivity.class);
        intent.putExtra("gifPath", fName);
        startActivity(intent);
    }

    /**
     * Returns the whole GIF as a byte array, or null when frameRate is zero. The list is chosen by
     * the use flags, and overlayFrames replaces it whenever a border is on. The frames are then
     * fed to the encoder in the way sizeMode selects. SaveGifTask calls this method on its worker
     * thread.
     */
    public byte[] encodeGif() {
        if (frameRate == 0) {
            Toast.makeText(this, "Set frame rate first!", Toast.LENGTH_SHORT).show();
            return null;
        }
        ArrayList<Bitmap> tempFrames = null;
        if (useOriginal) {
            if (effectFrames.isEmpty() && !useOverlay)
                tempFrames = frames;
            else if (!useOverlay)
                tempFrames = effectFrames;
            else tempFrames = overlayFrames;
        } else if (useResized) {
            if (!useOverlay)
                tempFrames = resizedFrames;
            else tempFrames = overlayFrames;
        } else if (useThumbnails) {
            if (!useOverlay)
                tempFrames = thumbnailFrames;
            else tempFrames = overlayFrames;
        }

        // The encoder writes into memory. Only the finished byte array leaves this method, and the
        // caller writes it to the file.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The encoder gets frameRate, repeat 0, the chosen quality and the output stream before
        // any frame is added.
        GifEncoder encoder = new GifEncoder(frameRate);
        encoder.setRepeat(0);
        encoder.setQuality(quality);
        encoder.start(bos);

        switch (sizeMode) {
            case 0:
                // Computes a square side of screen width minus 80 dp. For example, a 1080 px
                // screen at density 3 gives 1080 − 240 = 840. The frames themselves are passed as
                // they are.
                int size = (int) (screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
                encoder.setSize(size, size);
                for (Bitmap bmp : tempFrames)
                    encoder.addFrame(bmp);
                break;

            case 1:
                // With empty text no frame is added, but the switch still falls out to finish, so
                // the bytes returned hold no frames.
                if (heightInput.getText().toString().isEmpty() || widthInput.getText().toString().isEmpty()) {
                    Toast.makeText(this, "Set size of GIF!", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Unlike resizeFrames, these values are used as raw pixels with no dp conversion.
                // Each frame is scaled to exactly this size, ignoring aspect ratio. The check takes
                // them as dp, as resizeFrames does, so a size it accepted is saved.
                int userWidth = Integer.parseInt(widthInput.getText().toString());
                int userHeight = Integer.parseInt(heightInput.getText().toString());
                // Accepts when either side is at least 100 px after dp conversion, mirroring
                // resizeFrames. For example, 40x60 dp at density 2 gives 80x120, which passes.
                if (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, userHeight, getResources().getDisplayMetrics()) >= 100
                        || TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, userWidth, getResources().getDisplayMetrics()) >= 100)
                    encoder.setSize(userWidth, userHeight);
                else {
                    Toast.makeText(this, "Height and Width can't be less than 100", Toast.LENGTH_SHORT).show();
                    break;
                }
                for (Bitmap bmp : tempFrames)
                    encoder.addFrame(Bitmap.createScaledBitmap(bmp, userWidth, userHeight, false));
                break;

            case 2:
                // Mode 2 passes the thumbnails, or their bordered versions, without calling
                // setSize.
                for (Bitmap bmp : tempFrames) {
                    encoder.addFrame(bmp);
                }
                break;
        }
        // finish must come before toByteArray, or the last bytes the encoder writes would be
        // missing from the result.
        encoder.finish();
        return bos.toByteArray();
    }

    @Override
    public void onBackPressed() {
        // Panels are checked in a fixed order. Each press hides only the first visible one, and
        // the activity closes only when none is visible.
        int id = -1;
        if (findViewById(R.id.manageGifLayout).getVisibility() == View.VISIBLE) {
            id = R.id.manageGifLayout;
        } else if (findViewById(R.id.effectLayout).getVisibility() == View.VISIBLE) {
            id = R.id.effectLayout;
        } else if (findViewById(R.id.speedGifLayout).getVisibility() == View.VISIBLE) {
            id = R.id.speedGifLayout;
        } else if (findViewById(R.id.sizeGifLayout).getVisibility() == View.VISIBLE) {
            id = R.id.sizeGifLayout;
        } else if (findViewById(R.id.frameLayout).getVisibility() == View.VISIBLE) {
            id = R.id.frameLayout;
        }
        if (id != -1) {
            findViewById(id).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (group.getId()) {

            case R.id.qualityLayout:
                // Maps rb1 to 1, rb2 to 20 and rb3 to 30. An unknown id returns before the
                // assignment, so quality keeps its previous value.
                int mq = 30;
                switch (checkedId) {
                    case R.id.rb1:
                        mq = 1;
                        break;
                    case R.id.rb2:
                        mq = 20;
                        break;
                    case R.id.rb3:
                        mq = 30;
                        break;
                    default:
                        return;
                }
                quality = mq;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the editor's buttons and the save dialog's buttons, since showSaveDialog
        // registers the same listener.
        switch (v.getId()) {

            case R.id.btn_back:
                // finish only requests closing, so showAd still runs after it.
                finish();
                adHelper.showAd();
                break;

            case R.id.btn_manage:
                // Playback stops because the panels below replace the controls beside the preview.
                stopPlayback();
                findViewById(R.id.manageGifLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.effectLayout).setVisibility(View.GONE);
                findViewById(R.id.sizeGifLayout).setVisibility(View.GONE);
                findViewById(R.id.speedGifLayout).setVisibility(View.GONE);
                break;

            case R.id.btn_effect:
                findViewById(R.id.manageGifLayout).setVisibility(View.GONE);
                findViewById(R.id.effectLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.sizeGifLayout).setVisibility(View.GONE);
                findViewById(R.id.speedGifLayout).setVisibility(View.GONE);
                stopPlayback();
                break;

            case R.id.btn_play:
                // paused toggles between starting and stopping. The list chosen here mirrors
                // encodeGif, so the preview shows what will be saved.
                if (paused) {
                    ArrayList<Bitmap> list;
                    if (sizeMode == 0) {
                        if (!useOverlay) {
                            if (effectFrames.isEmpty())
                                list = frames;
                            else
                                list = effectFrames;
                            playFrames(list);
                        } else {
                            if (!overlayFrames.isEmpty()) {
                                list = overlayFrames;
                                playFrames(list);
                            }
                        }

                    } else if (sizeMode == 1) {
                        // In mode 1 nothing plays until resizeFrames has succeeded, because
                        // resizedFrames may be null or stale before then.
                        if (sizeInvalid == 0) {
                            if (!useOverlay)
                                list = resizedFrames;
                            else
                                list = overlayFrames;
                            playFrames(list);
                        }
                    } else if (sizeMode == 2) {
                        if (!useOverlay)
                            list = thumbnailFrames;
                        else
                            list = overlayFrames;
                        playFrames(list);
                    }
                    paused = false;
                } else {
                    stopPlayback();
                }
                break;

            case R.id.btn_speed:
                findViewById(R.id.manageGifLayout).setVisibility(View.GONE);
                findViewById(R.id.sizeGifLayout).setVisibility(View.GONE);
                findViewById(R.id.effectLayout).setVisibility(View.GONE);
                findViewById(R.id.speedGifLayout).setVisibility(View.VISIBLE);
                break;

            case R.id.btn_save:
                // Checks run in this order: playback stops, the rate must be non-zero, a size must
                // be set in mode 1, and frames must exist. Only then does the dialog open.
                stopPlayback();
                if (frameRate == 0) {
                    Toast.makeText(this, "Set frame rate first!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sizeMode == 1 && sizeInvalid == 1) {
                    Toast.makeText(this, "Set size of GIF!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (frames.isEmpty())
                    return;
                showSaveDialog();
                break;

            case R.id.btn_size:
                stopPlayback();
                findViewById(R.id.effectLayout).setVisibility(View.GONE);
                findViewById(R.id.manageGifLayout).setVisibility(View.GONE);
                findViewById(R.id.sizeGifLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.speedGifLayout).setVisibility(View.GONE);
                break;

            case R.id.btn_frame:
                findViewById(R.id.manageGifLayout).setVisibility(View.GONE);
                findViewById(R.id.effectLayout).setVisibility(View.GONE);
                findViewById(R.id.sizeGifLayout).setVisibility(View.GONE);
                findViewById(R.id.speedGifLayout).setVisibility(View.GONE);
                findViewById(R.id.frameLayout).setVisibility(View.VISIBLE);
                stopPlayback();
                break;

            case R.id.setSize:

                try {
                    // Checks the source before resizeFrames, which reads frames without a check of
                    // its own.
                    if (frames.isEmpty()) {
                        Toast.makeText(this, "No Image Found!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // resizeFrames shows its own toasts and sets sizeInvalid, so the outcome can be
                // read from that field afterwards.
                resizeFrames();
                Toast.makeText(this, "Size Changed!", Toast.LENGTH_SHORT).show();
                break;

            case R.id.btn_final_save:

                // The folder is named after the app_name string and sits at the root of external
                // storage. mkdir creates this one level only.
                File path = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                if (!path.exists())
                    path.mkdir();
                // The path is relative to the external storage root and starts with "/", so
                // SaveGifTask can prepend the root directly. The millisecond timestamp gives each
                // save its own name.
                savedPath = "/" + getString(R.string.app_name) + "/gm_" + System.currentTimeMillis() + ".gif";
                // The thread pool executor lets this task start even while other AsyncTasks are
                // queued on the default serial executor.
                new SaveGifTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{savedPath});
                // falls through: the dialog closes once saving has started

            case R.id.btn_close:
                saveDialog.cancel();
                break;
        }
    }

    /**
     * Order matters here. Screen metrics come before frameSize, frameSize before decoding, and the
     * lists must exist before any listener that fills them is attached. If the file is missing,
     * the activity toasts and finishes before any list view is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gif);
        readScreenMetrics();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);

        adHelper = new AdHelper(this);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_effect).setOnClickListener(this);
        findViewById(R.id.btn_frame).setOnClickListener(this);
        findViewById(R.id.btn_manage).setOnClickListener(this);
        findViewById(R.id.btn_size).setOnClickListener(this);
        findViewById(R.id.btn_speed).setOnClickListener(this);

        // For example, a 1080 px wide screen at density 3 gives 1080 − 180 = 900 px for each side
        // of the square.
        frameSize = (int) (screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));

        previewView = (ImageView) findViewById(R.id.imageViewGif);
        sizeLayout = (LinearLayout) findViewById(R.id.sizeLayout2);

        // resizedFrames is left null here. resizeFrames creates it on first use.
        frames = new ArrayList<>();
        effectFrames = new ArrayList<>();
        thumbnailFrames = new ArrayList<>();
        overlayFrames = new ArrayList<>();

        this.gpuImage = new GPUImage(this);
        filterCatalog = new FilterCatalog();
        // The path comes from the caller's intent extra "gifPath" and is read as a file straight
        // away.
        gifPath = getIntent().getStringExtra("gifPath");
        GifDecoder decoder = new GifDecoder();

        try {
            decoder.read(new FileInputStream(gifPath), 100);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "No Image Found!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Bitmap dst;
        int nFrames = decoder.getFrameCount();
        // Loops getFrameCount times. Each frame is fitted into the frameSize square, so later
        // lists start from bitmaps no larger than frameSize on either side.
        for (int i = 0; i < nFrames; i++) {
            decoder.advance();
            dst = BitmapScaler.scale(decoder.getCurrentFrame(), frameSize, frameSize, BitmapScaler.ScaleMode.FIT);
            frames.add(dst);
            // Logs each frame's delay from the decoder. The delay is not used in playback or
            // encoding, which both use frameRate.
            Log.v("Decode", "===>Frame " + i + ": " + decoder.getDelay(i) + "]");
        }
        gifAdapter = new GifFrameAdapter(this, frameSize, frames);
        gifManageList = (RecyclerView) findViewById(R.id.gifManageRecycleView);
        LinearLayoutManager manageLayoutManager = new LinearLayoutManager(this);
        manageLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gifManageList.setLayoutManager(manageLayoutManager);
        gifManageList.setAdapter(gifAdapter);

        effectList = (RecyclerView) findViewById(R.id.effectRecycleView);
        LinearLayoutManager effectLayoutManager = new LinearLayoutManager(this);
        effectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectList.setLayoutManager(effectLayoutManager);
        effectList.setAdapter(new FilterAdapter(this, effectIcons));
        effectList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if (!effectFrames.isEmpty())
                    effectFrames.clear();

                stopPlayback();
                for (Bitmap frame : frames) {
                    // A new filter object is created for every frame. For TONE_CURVE this re-reads
                    // the raw curve file each time, and for the lookup and blend types it decodes
                    // the bitmap again.
                    gpuImage.setFilter(filterCatalog.createFilter(filterCatalog.filters.get(position)));
                    Bitmap filtered = gpuImage.getBitmapWithFilterApplied(frame);
                    effectFrames.add(filtered);
                    gpuImage.deleteImage();
                }
                previewView.setImageBitmap(effectFrames.get(0));
                // The border and the thumbnail or resized frames were made from the old effect:
                // the border is dropped and the frames of the size mode are made again.
                useOverlay = false;
                // Mode 2 rebuilds its thumbnails at once. Mode 1 rebuilds only when a valid size
                // is already set, because otherwise resizeFrames would toast about the size.
                if (useThumbnails)
                    makeThumbnails();
                else if (useResized && sizeInvalid == 0)
                    resizeFrames();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        frameList = (RecyclerView) findViewById(R.id.frameRecycleView);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(this);
        frameLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameList.setLayoutManager(frameLayoutManager);
        frameList.setAdapter(new FilterAdapter(this, frameIcons));
        frameList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In size mode 1 the border goes on the resized frames, so a size comes first.
                if (useResized && sizeInvalid == 1) {
                    Toast.makeText(GifEditorActivity.this, "Set size of GIF!", Toast.LENGTH_SHORT).show();
                    return;
                }
                useOverlay = true;

                if (!overlayFrames.isEmpty())
                    overlayFrames.clear();

                stopPlayback();
                Bitmap fr;

                if (useOriginal) {
                    if (effectFrames.isEmpty())
                        for (Bitmap element : frames) {
                            // Each bordered frame is fitted into the frameSize square whatever the
                            // mode. The border drawable is decoded again for every frame.
                            fr = BitmapScaler.scale(overlayBitmap(element, BitmapFactory.decodeResource(getResources(), frameIcons[position])), frameSize, frameSize, BitmapScaler.ScaleMode.FIT);
                            overlayFrames.add(fr);
                        }
                    else
                        for (Bitmap element : effectFrames) {
                            fr = BitmapScaler.scale(overlayBitmap(element, BitmapFactory.decodeResource(getResources(), frameIcons[position])), frameSize, frameSize, BitmapScaler.ScaleMode.FIT);
                            overlayFrames.add(fr);
                        }
                } else if (useResized)
                    for (Bitmap frame : resizedFrames) {
                        // Uses resizedFrames, which the size check above guarantees were built for
                        // the current size.
                        fr = BitmapScaler.scale(overlayBitmap(frame, BitmapFactory.decodeResource(getResources(), frameIcons[position])), frameSize, frameSize, BitmapScaler.ScaleMode.FIT);
                        overlayFrames.add(fr);
                    }
                else if (useThumbnails)
                    for (Bitmap frame : thumbnailFrames) {
                        fr = BitmapScaler.scale(overlayBitmap(frame, BitmapFactory.decodeResource(getResources(), frameIcons[position])), frameSize, frameSize, BitmapScaler.ScaleMode.FIT);
                        overlayFrames.add(fr);
                    }

                // overlayFrames has one entry per frame of the source list, so get(0) requires
                // that list to be non-empty.
                previewView.setImageBitmap(overlayFrames.get(0));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // Shows the first decoded frame before any effect or size is chosen.
        previewView.setImageBitmap(frames.get(0));
        speedText = (TextView) findViewById(R.id.textViewSpeed);

        heightInput = (EditText) findViewById(R.id.setHeight);
        widthInput = (EditText) findViewById(R.id.setWidth);
        findViewById(R.id.setSize).setOnClickListener(this);

        SeekBar frameSeek = (SeekBar) findViewById(R.id.seekBarSpeed);
        frameSeek.setOnSeekBarChangeListener(speedChangeListener);
        playButton = (ImageView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        // The listener fires only on changes, so the starting rate is read from the seek bar's
        // current progress here.
        frameRate = progressToFrameRate(frameSeek.getProgress());
        if (frameRate != 0) {
            float delay = 1000.0f / frameRate;
            try {
                speedText.setText(String.valueOf(delay) + " ms");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            speedText.setText("Stop");
        }
    }

    @Override
    public void onDestroy() {
        // Stops the runnable so it no longer posts frames to a finished activity, and then
        // releases the ad view.
        stopPlayback();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses the banner, which onResume resumes.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reloads the helper's ad and resumes the banner that onPause paused.
        super.onResume();
        if (adHelper != null) {
            adHelper.loadAd();
        }
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Each case resets useOverlay, so a border must be picked again after the mode changes. Mode 2
     * builds thumbnails at once. Mode 1 only reveals the size inputs and waits for setSize.
     * sizeMode changes only when the button is checked, but the flags change either way.
     */
    public void onSizeClick(View view) {

        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.rbSize1:
                if (checked)
                    sizeMode = 0;
                stopPlayback();
                useOriginal = true;
                useResized = false;
                useThumbnails = false;
                useOverlay = false;
                sizeLayout.setVisibility(View.INVISIBLE);
                break;

            case R.id.rbSize2:
                if (checked) {
                    sizeMode = 1;
                    stopPlayback();
                }
                useOriginal = false;
                useResized = true;
                useThumbnails = false;
                useOverlay = false;
                stopPlayback();
                sizeLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.rbSize3:
                if (checked)
                    sizeMode = 2;
                stopPlayback();
                // makeThumbnails reads effectFrames and frames, not the flags, so it can run
                // before they change.
                makeThumbnails();
                useOriginal = false;
                useResized = false;
                useThumbnails = true;
                useOverlay = false;
                sizeLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * A raw AsyncTask. The String[] given to executeOnExecutor becomes the params array itself,
     * since a String[] is an Object[], so the cast in doInBackground succeeds.
     */
    private class SaveGifTask extends AsyncTask {

        File outputDirectory;
        String fileDirectory;

        /**
         * Runs on the worker thread. It writes encodeGif's bytes to the external storage root plus
         * params[0], and returns params[0] or null. fileDirectory and outputDirectory are set here
         * and later read by onSaveFinished.
         */
        protected String saveGifToFile(String... params) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            if (!frames.isEmpty()) {
                fileDirectory = Environment.getExternalStorageDirectory().toString();
                try {
                    outputDirectory = new File(fileDirectory + params[0]);
                    try (FileOutputStream fos = new FileOutputStream(outputDirectory)) {
                        // If encodeGif returns null, writing a null array throws, so that case
                        // also ends in the catch below.
                        fos.write(encodeGif());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // No part-written file is left, and null tells onSaveFinished it failed.
                    outputDirectory.delete();
                    return null;
                }
            } else {
                Toast.makeText(GifEditorActivity.this, " no images are selected", Toast.LENGTH_SHORT).show();
            }
            return params[0];
        }

        /**
         * Runs on the main thread. A null result means the write failed. Otherwise it opens the
         * share screen with the absolute path, asks the media store to index the file, shows an ad
         * and closes the editor.
         */
        protected void onSaveFinished(String result) {
            super.onPostExecute(result);
            if (result == null) {
                progressDialog.dismiss();
                Toast.makeText(GifEditorActivity.this, "Save failed!", Toast.LENGTH_SHORT).show();
                return;
            }
            startShareActivity(fileDirectory+ result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // On API 18 and below this broadcasts a media-mounted intent for DCIM. On later
                // versions it scans only the new file.
                if (Build.VERSION.SDK_INT <= 18)
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))));
                else
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputDirectory.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            } catch (Exception e) {
                e.printStackTrace();
            }
            adHelper.showAd();
            Toast.makeText(GifEditorActivity.this, "Saved Successfully.", Toast.LENGTH_SHORT).show();
            // The share activity was started above, so closing the editor leaves the user on it.
            finish();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            return saveGifToFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {

            onSaveFinished((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * An inner class, so it reaches the activity's resources and base context. The order of
     * filters is the order of the effect list, and it must match effectIcons.
     */
    public class FilterCatalog {

        /**
         * Holds 21 entries: 16 from the I_ group and 5 others. Many FilterType constants, such as
         * I_RISE and the blend types, are not listed, so they cannot be chosen from the list.
         */
        public List<FilterType> filters = new LinkedList<>();

        FilterCatalog() {
            filters.add(FilterType.I_1977);
            filters.add(FilterType.I_AMARO);
            filters.add(FilterType.I_BRANNAN);
            filters.add(FilterType.I_EARLYBIRD);
            filters.add(FilterType.I_HEFE);
            filters.add(FilterType.I_HUDSON);
            filters.add(FilterType.I_INKWELL);
            filters.add(FilterType.I_LOMO);
            filters.add(FilterType.I_LORDKELVIN);
            filters.add(FilterType.I_NASHVILLE);
            filters.add(FilterType.I_SIERRA);
            filters.add(FilterType.I_SUTRO);
            filters.add(FilterType.I_TOASTER);
            filters.add(FilterType.I_VALENCIA);
            filters.add(FilterType.I_WALDEN);
            filters.add(FilterType.I_XPROII);
            filters.add(FilterType.CONTRAST);
            filters.add(FilterType.SEPIA);
            filters.add(FilterType.VIGNETTE);
            filters.add(FilterType.TONE_CURVE);
            filters.add(FilterType.LOOKUP_AMATORKA);
        }

        /**
         * Returns a new filter on every call, so no filter object is shared between frames. Every
         * FilterType constant has a case, so the default throws only if a constant is added
         * without one.
         */
        private GPUImageFilter createFilter(final FilterType type) {

            switch (type) {

                case CONTRAST:
                    return new GPUImageContrastFilter(2.0f);

                case GAMMA:
                    return new GPUImageGammaFilter(2.0f);

                case INVERT:
                    return new GPUImageColorInvertFilter();

                case PIXELATION:
                    return new GPUImagePixelationFilter();

                case HUE:
                    return new GPUImageHueFilter(90.0f);

                case BRIGHTNESS:
                    return new GPUImageBrightnessFilter(1.5f);

                case GRAYSCALE:
                    return new GPUImageGrayscaleFilter();

                case SEPIA:
                    return new GPUImageSepiaFilter();

                case SHARPEN:
                    GPUImageSharpenFilter sharpness = new GPUImageSharpenFilter();
                    sharpness.setSharpness(2f);
                    return sharpness;

                case SOBEL_EDGE_DETECTION:
                    return new GPUImageSobelEdgeDetection();

                case THREE_X_THREE_CONVOLUTION:
                    GPUImage3x3ConvolutionFilter convolution = new GPUImage3x3ConvolutionFilter();
                    // A Sobel horizontal-gradient kernel. On a flat area of value v it sums to −v
                    // + v − 2v + 2v − v + v = 0, so only left-to-right changes in brightness
                    // remain.
                    float[] val = {
                            -1.0f, 0.0f, 1.0f,
                            -2.0f, 0.0f, 2.0f,
                            -1.0f, 0.0f, 1.0f
                    };
                    convolution.setConvolutionKernel(val);
                    return convolution;

                case EMBOSS:
                    return new GPUImageEmbossFilter();

                case POSTERIZE:
                    return new GPUImagePosterizeFilter();

                case EXPOSURE:
                    return new GPUImageExposureFilter(0.0f);

                case HIGHLIGHT_SHADOW:
                    return new GPUImageHighlightShadowFilter(0.0f, 1.0f);

                case SATURATION:
                    return new GPUImageSaturationFilter(1.0f);

                case FILTER_GROUP:
                    List<GPUImageFilter> filters = new LinkedList<>();
                    filters.add(new GPUImageContrastFilter());
                    filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                    filters.add(new GPUImageGrayscaleFilter());
                    return new GPUImageFilterGroup(filters);

                case MONOCHROME:
                    return new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});

                case OPACITY:
                    return new GPUImageOpacityFilter(1.0f);

                case RGB:
                    return new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);

                case WHITE_BALANCE:
                    return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);

                case VIGNETTE:
                    PointF centerPoint = new PointF();
                    centerPoint.x = 0.5f;
                    centerPoint.y = 0.5f;
                    // The centre is at the normalised point 0.5, 0.5 with a black colour. The
                    // darkening starts at 0.3 and is full at 0.75 of the distance from the centre.
                    return new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);

                case TONE_CURVE:
                    GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                    // Parses the curve from a raw resource on every call.
                    toneCurveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.tone_cuver_sample));
                    return toneCurveFilter;

                case BLEND_DIFFERENCE:
                    return createBlendFilter(GPUImageDifferenceBlendFilter.class);

                case BLEND_SOURCE_OVER:
                    return createBlendFilter(GPUImageSourceOverBlendFilter.class);

                case BLEND_COLOR_BURN:
                    return createBlendFilter(GPUImageColorBurnBlendFilter.class);

                case BLEND_COLOR_DODGE:
                    return createBlendFilter(GPUImageColorDodgeBlendFilter.class);

                case BLEND_DARKEN:
                    return createBlendFilter(GPUImageDarkenBlendFilter.class);

                case BLEND_DISSOLVE:
                    return createBlendFilter(GPUImageDissolveBlendFilter.class);

                case BLEND_EXCLUSION:
                    return createBlendFilter(GPUImageExclusionBlendFilter.class);

                case BLEND_HARD_LIGHT:
                    return createBlendFilter(GPUImageHardLightBlendFilter.class);

                case BLEND_LIGHTEN:
                    return createBlendFilter(GPUImageLightenBlendFilter.class);

                case BLEND_ADD:
                    return createBlendFilter(GPUImageAddBlendFilter.class);

                case BLEND_DIVIDE:
                    return createBlendFilter(GPUImageDivideBlendFilter.class);

                case BLEND_MULTIPLY:
                    return createBlendFilter(GPUImageMultiplyBlendFilter.class);

                case BLEND_OVERLAY:
                    return createBlendFilter(GPUImageOverlayBlendFilter.class);

                case BLEND_SCREEN:
                    return createBlendFilter(GPUImageScreenBlendFilter.class);

                case BLEND_ALPHA:
                    return createBlendFilter(GPUImageAlphaBlendFilter.class);

                case BLEND_COLOR:
                    return createBlendFilter(GPUImageColorBlendFilter.class);

                case BLEND_HUE:
                    return createBlendFilter(GPUImageHueBlendFilter.class);

                case BLEND_SATURATION:
                    return createBlendFilter(GPUImageSaturationBlendFilter.class);

                case BLEND_LUMINOSITY:
                    return createBlendFilter(GPUImageLuminosityBlendFilter.class);

                case BLEND_LINEAR_BURN:
                    return createBlendFilter(GPUImageLinearBurnBlendFilter.class);

                case BLEND_SOFT_LIGHT:
                    return createBlendFilter(GPUImageSoftLightBlendFilter.class);

                case BLEND_SUBTRACT:
                    return createBlendFilter(GPUImageSubtractBlendFilter.class);

                case BLEND_CHROMA_KEY:
                    return createBlendFilter(GPUImageChromaKeyBlendFilter.class);

                case BLEND_NORMAL:
                    return createBlendFilter(GPUImageNormalBlendFilter.class);

                case LOOKUP_AMATORKA:
                    GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
                    // Decodes the lookup table bitmap from the drawable resource each time this
                    // filter is created.
                    amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka));
                    return amatorka;

                case I_1977:
                    return new Filter1977(getBaseContext());
                case I_AMARO:
                    return new FilterAmaro(getBaseContext());
                case I_BRANNAN:
                    return new FilterBrannan(getBaseContext());
                case I_EARLYBIRD:
                    return new FilterEarlybird(getBaseContext());
                case I_HEFE:
                    return new FilterHefe(getBaseContext());
                case I_HUDSON:
                    return new FilterHudson(getBaseContext());
                case I_INKWELL:
                    return new FilterInkwell(getBaseContext());
                case I_LOMO:
                    return new FilterLomo(getBaseContext());
                case I_LORDKELVIN:
                    return new FilterLordKelvin(getBaseContext());
                case I_NASHVILLE:
                    return new FilterNashville(getBaseContext());
                case I_RISE:
                    return new FilterRise(getBaseContext());
                case I_SIERRA:
                    return new FilterSierra(getBaseContext());
                case I_SUTRO:
                    return new FilterSutro(getBaseContext());
                case I_TOASTER:
                    return new FilterToaster(getBaseContext());
                case I_VALENCIA:
                    return new FilterValencia(getBaseContext());
                case I_WALDEN:
                    return new FilterWalden(getBaseContext());
                case I_XPROII:
                    return new FilterXproII(getBaseContext());
                default:
                    throw new IllegalStateException("No filter of that type!");
            }
        }

        /**
         * Builds a two-input filter through its no-argument constructor and gives it the launcher
         * icon as its second image. Returns null if creating the instance throws.
         */
        private GPUImageFilter createBlendFilter(Class<? extends GPUImageTwoInputFilter> filterClass) {
            try {
                GPUImageTwoInputFilter filter = filterClass.newInstance();
                filter.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                return filter;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * createFilter uses the constant names. The position in the effect list comes from the order
     * of FilterCatalog.filters, not from the order declared here.
     */
    enum FilterType {
        CONTRAST, GRAYSCALE, SHARPEN, SEPIA, SOBEL_EDGE_DETECTION,
        THREE_X_THREE_CONVOLUTION, FILTER_GROUP, EMBOSS, POSTERIZE, GAMMA,
        BRIGHTNESS, INVERT, HUE, PIXELATION, SATURATION, EXPOSURE,
        HIGHLIGHT_SHADOW, MONOCHROME, OPACITY, RGB, WHITE_BALANCE, VIGNETTE,
        TONE_CURVE, BLEND_COLOR_BURN, BLEND_COLOR_DODGE, BLEND_DARKEN, BLEND_DIFFERENCE,
        BLEND_DISSOLVE, BLEND_EXCLUSION, BLEND_SOURCE_OVER, BLEND_HARD_LIGHT, BLEND_LIGHTEN, BLEND_ADD,
        BLEND_DIVIDE, BLEND_MULTIPLY, BLEND_OVERLAY, BLEND_SCREEN, BLEND_ALPHA,
        BLEND_COLOR, BLEND_HUE, BLEND_SATURATION, BLEND_LUMINOSITY,
        BLEND_LINEAR_BURN, BLEND_SOFT_LIGHT, BLEND_SUBTRACT, BLEND_CHROMA_KEY,
        BLEND_NORMAL, LOOKUP_AMATORKA, I_1977, I_AMARO, I_BRANNAN, I_EARLYBIRD, I_HEFE
        , I_HUDSON, I_INKWELL, I_LOMO, I_LORDKELVIN, I_NASHVILLE, I_RISE, I_SIERRA,
        I_SUTRO, I_TOASTER, I_VALENCIA, I_WALDEN, I_XPROII
    }
}
