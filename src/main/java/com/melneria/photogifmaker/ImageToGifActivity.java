/*
 * Turns a list of image paths from the launching intent into an animated GIF the user can edit.
 * Each image is decoded, downsampled and turned upright into frames. It can then be run through a
 * GPU filter into effectFrames, cropped to a typed or first-frame size into resizedFrames or
 * thumbnailFrames, and given a border into overlayFrames. The mode field and the four use*Frames
 * flags decide which list playback, the border step and the encoder read, and an applied border
 * takes over from the others. A Handler loop previews the chosen list at the seek-bar rate. The
 * save button runs SaveGifTask, which encodes off the main thread, writes the file under an app
 * folder on external storage and hands the path to ShareGifActivity.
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
import android.support.media.ExifInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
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
import java.io.FileOutputStream;
import java.io.IOException;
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

public class ImageToGifActivity extends Activity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Filter thumbnails, in the same order as FilterFactory.filters. A clicked position picks both
     * the icon and the filter type, so the two must keep the same length and order, 21 entries
     * each.
     */
    private int[] filterIcons = {R.mipmap.filter1, R.mipmap.filter2, R.mipmap.filter3, R.mipmap.filter4,
            R.mipmap.filter5, R.mipmap.filter6, R.mipmap.filter7, R.mipmap.filter8, R.mipmap.filter9,
            R.mipmap.filter10, R.mipmap.filter11, R.mipmap.filter12, R.mipmap.filter13, R.mipmap.filter14,
            R.mipmap.filter15, R.mipmap.filter16, R.mipmap.filter17, R.mipmap.filter18, R.mipmap.filter19,
            R.mipmap.filter20, R.mipmap.filter21};
    /**
     * Border images for the frame picker. The clicked position indexes this array directly when
     * the border is drawn over each frame.
     */
    private int[] frameIcons = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3,
            R.drawable.frame_4, R.drawable.frame_5 ,R.drawable.frame_6, R.drawable.frame_7,
            R.drawable.frame_8, R.drawable.frame_9, R.drawable.frame_10, R.drawable.frame_11,
            R.drawable.frame_12, R.drawable.frame_13, R.drawable.frame_14, R.drawable.frame_15,
            R.drawable.frame_16
    };
    /**
     * A new one is created by each playFrames call, and stopAnimation clears its queued posts. It
     * is null until the first playback.
     */
    Handler handler;
    TextView speedText;
    /**
     * Size mode chosen in onSizeClick. 0 keeps the loaded size, 1 uses a typed size
     * (resizedFrames), and 2 uses thumbnailFrames cropped to the first frame's size. Playback and
     * encodeGif both switch on it.
     */
    int mode;
    private LinearLayout sizeLayout;
    private ImageView playButton;
    /**
     * Frames per second, equal to half the speed seek bar's progress. 0 means stopped: saving
     * refuses it, encoding returns null on it, and playback halts after one frame.
     */
    float frameRate;
    private int screenWidth, screenHeight;
    private RecyclerView gifManageView;
    private GifFrameAdapter gifAdapter;
    private RecyclerView effectView;
    private GPUImage gpuImage;
    private FilterFactory filterFactory;
    private ImageView previewImage;
    private ArrayList<Bitmap> effectFrames;
    private Dialog saveDialog;
    private RecyclerView frameView;
    private ArrayList<Bitmap> overlayFrames;
    /**
     * Inverted flag: 0 once applyCustomSize has built resizedFrames, 1 while no valid custom size
     * is in place. In custom mode, playback, the border and saving all wait for 0.
     */
    int sizeApplied = 1;
    /**
     * Path relative to the external storage root. SaveGifTask puts the root in front of it before
     * writing.
     */
    private String savedPath;
    ProgressDialog progressDialog;
    private EditText heightInput;
    private EditText widthInput;
    /**
     * Square side in pixels that loaded frames and bordered frames are scaled to: the screen width
     * less 60dp.
     */
    private int frameSize;
    /**
     * True while no preview loop is running. The play button toggles on it.
     */
    private boolean stopped=true;
    private AdView adView;
    private AdHelper adHelper;
    /**
     * These flags choose which list the border step, playback and encoder read. onSizeClick sets
     * exactly one of the first three to true, and useOverlayFrames marks a border as applied on
     * top of that list.
     */
    private boolean useOriginalFrames = true, useResizedFrames = false, useThumbnailFrames = false, useOverlayFrames = false;
    /**
     * Passed unchanged to GifEncoder.setQuality. The save dialog's radio group sets it to 1, 20 or
     * 30.
     */
    int quality=1;
    /**
     * frames holds the loaded images and is not reassigned after onCreate. resizedFrames is
     * created lazily by applyCustomSize and stays null until then.
     */
    ArrayList<Bitmap> frames,resizedFrames,thumbnailFrames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_to_gif);
        // Must run before frameSize is computed and before the images load, since both depend on
        // screenWidth.
        readScreenSize();

        // adHelper is used again on every resume, on back and after a save. The banner adView gets
        // its own request here.
        adHelper=new AdHelper(this);
        adView=(AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // One dialog is shared with SaveGifTask: it is shown in onPreExecute and dismissed in
        // onPostExecute. Tapping outside does not close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_effect).setOnClickListener(this);
        findViewById(R.id.btn_frame).setOnClickListener(this);
        findViewById(R.id.btn_manage).setOnClickListener(this);
        findViewById(R.id.btn_size).setOnClickListener(this);
        findViewById(R.id.btn_speed).setOnClickListener(this);
        // Example: a width of 1080 px at density 3.0 gives 1080 - 180 = 900. This is set before
        // the loop below, which scales every image to it.
        frameSize= (int) (screenWidth-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60,getResources().getDisplayMetrics()));
        previewImage=(ImageView) findViewById(R.id.imageViewGif);
        sizeLayout=(LinearLayout)findViewById(R.id.sizeLayout2);
        frames = new ArrayList<Bitmap>();
        effectFrames = new ArrayList<Bitmap>();
        thumbnailFrames=new ArrayList<>();
        overlayFrames = new ArrayList<Bitmap>();
        // One GPUImage instance is reused for every frame of every filter run.
        gpuImage = new GPUImage(this);
        filterFactory = new FilterFactory();
        // Paths from the launching activity, each becoming one frame in the same order. At least
        // one path is required, since the first frame is shown right after the loop.
        List<String> imagePathList = getIntent().getStringArrayListExtra("imageList");
        for (String imagePath : imagePathList) {
            frames.add(loadScaledBitmap(imagePath));
        }
        previewImage.setImageBitmap(frames.get(0));

        // Frame Manage
        gifAdapter = new GifFrameAdapter(this, screenWidth, frames);
        gifManageView = (RecyclerView) findViewById(R.id.gifManageRecycleView);
        LinearLayoutManager manageLayoutManager = new LinearLayoutManager(this);
        manageLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gifManageView.setLayoutManager(manageLayoutManager);
        gifManageView.setAdapter(gifAdapter);

        // Filters
        effectView = (RecyclerView) findViewById(R.id.effectRecycleView);
        LinearLayoutManager effectLayoutManager = new LinearLayoutManager(this);
        effectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectView.setLayoutManager(effectLayoutManager);
        // The strip shows filterIcons. Clicks are handled by the touch listener below, where the
        // position maps to FilterFactory.filters.
        effectView.setAdapter(new FilterAdapter(this, filterIcons));
        effectView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // effectFrames is always rebuilt from the originals, never from the current
                // effect. Filters therefore never stack: a second pick replaces the first.
                if (!effectFrames.isEmpty())
                    effectFrames.clear();
                stopAnimation();
                for (Bitmap bm : frames) {
                    // A new filter object is built for every frame, always of type
                    // filters.get(position).
                    gpuImage.setFilter(filterFactory.createFilter(filterFactory.filters.get(position)));
                    Bitmap bitmap = gpuImage.getBitmapWithFilterApplied(bm);
                    effectFrames.add(bitmap);
                    gpuImage.deleteImage();
                    // Set on every pass, but always to the first filtered frame.
                    previewImage.setImageBitmap(effectFrames.get(0));

                }
                // The border and the thumbnail or resized frames were made from the old effect:
                // the border is dropped and the frames of the size mode are made again.
                useOverlayFrames = false;
                // A custom size is rebuilt only if one was already applied. Otherwise the user
                // still has to press Set size.
                if (useThumbnailFrames)
                    buildThumbnails();
                else if (useResizedFrames && sizeApplied == 0)
                    applyCustomSize();

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        frameView=(RecyclerView)findViewById(R.id.frameRecycleView);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(ImageToGifActivity.this);
        frameLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameView.setLayoutManager(frameLayoutManager);
        frameView.setAdapter(new FilterAdapter(this, frameIcons));
        frameView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In custom-size mode the border goes on the resized frames, so a size comes first.
                if (useResizedFrames && sizeApplied == 1) {
                    Toast.makeText(ImageToGifActivity.this, "Set size of GIF!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The border is marked as applied before the list is built, so playback and
                // encoding switch to overlayFrames.
                useOverlayFrames=true;
                if (!overlayFrames.isEmpty())
                    overlayFrames.clear();
                stopAnimation();
                // The source list follows the active size flag. In original-size mode the filtered
                // frames are used over the originals whenever any exist.
                if (useOriginalFrames) {
                    if (effectFrames.isEmpty()) {
                        for (Bitmap bm : frames) {
                            // The border drawable is decoded again for each frame and stretched by
                            // overlayBitmap to that frame's size. The result then goes to
                            // BitmapScaler with frameSize for both sides. Whatever the source
                            // size, custom-mode encoding later rescales these frames to the typed
                            // width and height.
                            Bitmap bitmap = overlayBitmap(bm, BitmapFactory.decodeResource(getResources(), frameIcons[position]));
                            Bitmap b = BitmapScaler.scale(bitmap, frameSize, frameSize, BitmapScaler.ScaleMode.FIT);
                            overlayFrames.add(b);
                        }
                    } else {
                        for (Bitmap bm : effectFrames) {
                            Bitmap bitmap = overlayBitmap(bm, BitmapFactory.decodeResource(getResources(), frameIcons[position]));
                            Bitmap b = BitmapScaler.scale(bitmap, frameSize, frameSize, BitmapScaler.ScaleMode.FIT);
                            overlayFrames.add(b);
                        }
                    }
                }
                else if (useResizedFrames){
                    for (Bitmap bm : resizedFrames) {
                        Bitmap bitmap = overlayBitmap(bm, BitmapFactory.decodeResource(getResources(), frameIcons[position]));
                        Bitmap b = BitmapScaler.scale(bitmap, frameSize, frameSize, BitmapScaler.ScaleMode.FIT);
                        overlayFrames.add(b);
                    }
                }else if (useThumbnailFrames){
                    for (Bitmap bm : thumbnailFrames) {
                        Bitmap bitmap = overlayBitmap(bm, BitmapFactory.decodeResource(getResources(), frameIcons[position]));
                        Bitmap b = BitmapScaler.scale(bitmap, frameSize, frameSize, BitmapScaler.ScaleMode.FIT);
                        overlayFrames.add(b);
                    }
                }
                // The preview shows the first bordered frame. Playback starts again only when play
                // is pressed.
                previewImage.setImageBitmap(overlayFrames.get(0));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        speedText=(TextView)findViewById(R.id.textViewSpeed);


        heightInput = (EditText) findViewById(R.id.setHeight);


        widthInput = (EditText) findViewById(R.id.setWidth);
        // The Set size button is handled in onClick, which runs applyCustomSize.
        findViewById(R.id.setSize).setOnClickListener(this);

        // Progress maps to frames per second through progressToFrameRate. The listener below
        // updates frameRate as the bar moves.
        SeekBar seekbar = (SeekBar) findViewById(R.id.seekBarSpeed);
        seekbar.setOnSeekBarChangeListener(speedChangeListener);
        playButton = (ImageView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);



        // Seeds frameRate and the label from the bar's starting progress, since the listener fires
        // only on changes. Example: progress 4 gives 2.0 fps and the label "500.0 ms".
        frameRate = progressToFrameRate(seekbar.getProgress());
        try {
            if (frameRate != 0) {
                speedText.setText(String.valueOf(1000 / frameRate) + " ms");
            } else {
                speedText.setText("Stop");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy(){
        // Stops the preview loop so no delayed post touches the views after the activity is gone.
        stopAnimation();
        if(adView!=null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause(){
        // The banner is paused with the activity and resumed in onResume.
        if(adView!=null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not only the first one.
        if(adHelper!=null)
            adHelper.loadAd();
        if(adView!=null)
            adView.resume();
    }

    SeekBar.OnSeekBarChangeListener speedChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Playback reads frameRate on every tick, so a change here alters the delay from the
            // next frame on without a restart. Setting it to 0 ends the loop at its next tick.
            frameRate = progressToFrameRate(progress);
            try {
                if (frameRate != 0) {
                    // Shows the delay per frame. Example: progress 1 gives 0.5 fps and the label
                    // "2000.0 ms".
                    speedText.setText(String.valueOf(1000 / frameRate) + " ms");
                } else {
                    speedText.setText("Stop");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Linear map of 0.5 fps per step: progress 10 gives 5.0 fps, a 200 ms delay. Progress 0 gives
     * 0, the stopped value.
     */
    public float progressToFrameRate(int progress) {
        return  progress * 0.5f;
    }

    @Override
    public void onBackPressed() {
        // Finds the first visible panel, checking manage, effect, speed, size and frame in that
        // order. The result is -1 when none is open.
        int visibleLayout;
        visibleLayout = findViewById(R.id.manageGifLayout).getVisibility() == View
                .VISIBLE ? (R.id.manageGifLayout) : (findViewById(R.id.effectLayout).getVisibility() == View
                .VISIBLE ? (R.id.effectLayout) : (findViewById(R.id.speedGifLayout).getVisibility() == View
                .VISIBLE ? R.id.speedGifLayout : (findViewById(R.id.sizeGifLayout).getVisibility() == View
                .VISIBLE ? R.id.sizeGifLayout : (findViewById(R.id.frameLayout).getVisibility() ==
                View.VISIBLE ? R.id.frameLayout : -1))));
        if (visibleLayout == -1) {
            super.onBackPressed();
            return;
        }
        // Each back press closes one panel. Back leaves the activity only once all panels are
        // closed.
        findViewById(visibleLayout).setVisibility(View.GONE);
    }

    /**
     * createBitmap fits the rotated bounds, with filtering on, so for 90 and 270 degrees the width
     * and height swap: 900x600 becomes 600x900.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void onClick(View v) {
        // Panel to hide after the switch. Each panel button sets it to one more panel besides
        // those it hides itself.
        View visibleLayout = null;
        switch (v.getId()) {
            // Opening the filter panel stops playback, so the preview is free to show the filtered
            // result.
            case R.id.btn_effect:
                stopAnimation();
                findViewById(R.id.manageGifLayout).setVisibility(View.GONE);
                findViewById(R.id.effectLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.sizeGifLayout).setVisibility(View.GONE);
                findViewById(R.id.speedGifLayout).setVisibility(View.GONE);
                visibleLayout = findViewById(R.id.frameLayout);
                break;
            // The speed panel does not stop playback, so a new rate can be seen while the preview
            // runs.
            case R.id.btn_speed:
                findViewById(R.id.manageGifLayout).setVisibility(View.GONE);
                findViewById(R.id.sizeGifLayout).setVisibility(View.GONE);
                findViewById(R.id.effectLayout).setVisibility(View.GONE);
                findViewById(R.id.speedGifLayout).setVisibility(View.VISIBLE);
                visibleLayout = findViewById(R.id.frameLayout);
                break;
            case R.id.btn_manage:
                stopAnimation();
                findViewById(R.id.manageGifLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.effectLayout).setVisibility(View.GONE);

                findViewById(R.id.sizeGifLayout).setVisibility(View.GONE);
                findViewById(R.id.speedGifLayout).setVisibility(View.GONE);
                visibleLayout = findViewById(R.id.frameLayout);
                break;
            case R.id.btn_size:
                stopAnimation();
                findViewById(R.id.effectLayout).setVisibility(View.GONE);
                findViewById(R.id.manageGifLayout).setVisibility(View.GONE);
                findViewById(R.id.sizeGifLayout).setVisibility(View.VISIBLE);
                // The size panel hides the speed panel through visibleLayout. The frame panel is
                // not touched in this case.
                visibleLayout = findViewById(R.id.speedGifLayout);
                break;
            // Set size needs loaded frames, then rebuilds resizedFrames from the typed width and
            // height.
            case R.id.setSize:
                try {
                    if(frames.isEmpty()){
                        Toast.makeText(ImageToGifActivity.this, "No Image Found!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                applyCustomSize();
                Toast.makeText(ImageToGifActivity.this, "Size Changed!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_final_save:
                // The folder under the external storage root is named after the app. mkdir creates
                // only this last level.
                File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                if (!folder.exists()) {
                    folder.mkdir();
                }
                // The millisecond timestamp gives each save a new file name of the form
                // gm_<millis>.gif inside that folder.
                savedPath = "/" + getString(R.string.app_name) + "/gm_" + System.currentTimeMillis() + ".gif";

                // Runs on the shared thread pool rather than the default serial executor. The save
                // dialog closes at once and the progress dialog takes over.
                new SaveGifTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, savedPath);
                saveDialog.cancel();
                break;
            case R.id.btn_close:
                saveDialog.cancel();
                break;
            case R.id.btn_save:
                stopAnimation();
                // Save guards, checked in this order: a non-zero rate, an applied size in custom
                // mode (mode 1), and at least one frame.
                if(frameRate==0){
                    Toast.makeText(ImageToGifActivity.this, "Set frame rate first!",
                            Toast.LENGTH_SHORT).show();
                }else if(mode==1&&sizeApplied==1){
                    Toast.makeText(ImageToGifActivity.this, "Set size of GIF!",
                            Toast.LENGTH_SHORT).show();
                }else if (!frames.isEmpty()) {
                    showSaveDialog();
                }
                break;

            case R.id.btn_back:
                // Closes the editor without saving anything, then shows an ad through adHelper.
                finish();
                adHelper.showAd();
                break;
            // This is the only panel made visible directly, and it hides all four other panels
            // itself.
            case R.id.btn_frame:
                stopAnimation();
                findViewById(R.id.manageGifLayout).setVisibility(View.GONE);
                findViewById(R.id.effectLayout).setVisibility(View.GONE);
                findViewById(R.id.sizeGifLayout).setVisibility(View.GONE);
                findViewById(R.id.speedGifLayout).setVisibility(View.GONE);
                findViewById(R.id.frameLayout).setVisibility(View.VISIBLE);
                break;
            case R.id.btn_play:
                // Picks the list that matches the size mode, with an applied border replacing the
                // others. Custom mode plays nothing until a size is applied.
                if(stopped) {
                    ArrayList<Bitmap> viewFrames;
                    if (mode == 0) {
                        if (!useOverlayFrames) {
                            // Original-size mode falls back to the unfiltered frames when no
                            // filter was applied.
                            viewFrames = effectFrames.isEmpty() ? frames : effectFrames;
                            playFrames(viewFrames);
                        } else if(!overlayFrames.isEmpty())
                            playFrames(overlayFrames);
                    } else if (mode == 1) {
                        if(sizeApplied==0) {
                            // Custom mode plays resizedFrames, or overlayFrames when a border was
                            // applied over them.
                            viewFrames = !useOverlayFrames ? resizedFrames : overlayFrames;
                            playFrames(viewFrames);
                        }
                    } else if (mode == 2) {
                        viewFrames = !useOverlayFrames ? thumbnailFrames : overlayFrames;
                        playFrames(viewFrames);
                    }
                    stopped=false;
                }else {
                    stopAnimation();
                }
                break;
        }
        if (visibleLayout != null)
            visibleLayout.setVisibility(View.GONE);

    }

    ///////////////////////////////////////////// Play and Preview ///////////////////////////////////////

    private void playFrames(final ArrayList<Bitmap> frameList) {
        // Starts a repeating preview of frameList. The empty check reads frames, the loaded
        // originals, not frameList. With a zero rate a warning shows, but the loop still runs
        // once: it shows one frame and then stops itself.
        if (frames != null && !frames.isEmpty()) {
            if (frameRate != 0) {
                playButton.setImageResource(R.drawable.btn_pause);
            } else {
                Toast.makeText(ImageToGifActivity.this, "Set frame rate first!",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ImageToGifActivity.this, "Select images first!", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // A new Handler on the current, main thread each time. stopAnimation clears the posts of
        // the one stored last.
        handler = new Handler();
        Runnable runnable = new Runnable() {
            // Index of the next frame. It wraps to 0 after the last one, so the list loops until
            // stopped.
            int i = 0;

            public void run() {

                previewImage.setImageBitmap(frameList.get(i));
                i++;
                if (i >= frameList.size())
                    i = 0;
                try {
                    if (frameRate != 0) {
                        // Delay per frame in ms, for example 500 at 2.0 fps. It is read from
                        // frameRate on each tick.
                        handler.postDelayed(this, (long) (1000 / frameRate));
                    } else {
                        // A rate of 0 ends the loop and resets the button to play.
                        playButton.setImageResource(R.drawable.btn_play);
                        playButton.setVisibility(View.VISIBLE);
                        handler.removeCallbacksAndMessages(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };
        handler.post(runnable);
    }

    ///////////////////////////////////////////// Play and Preview ends ///////////////////////////////////////

    private void readScreenSize() {
        // Pixel size of the default display. screenWidth drives frameSize and the side of an
        // original-size GIF.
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
     * Decodes one image near the preview size. A bounds-only pass first reads the size without
     * pixels. The image is then decoded at a power-of-two sample size that brings both sides to
     * 900 or less, scaled with frameSize and turned upright from EXIF.
     */
    private Bitmap loadScaledBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sourceWidth = options.outWidth;
        int sourceHeight = options.outHeight;
        int scale = 1;
        // Halves until both sides fit in 900. For 4000x3000 the sides go to 2000x1500, then
        // 1000x750, then 500x375, so scale ends at 8.
        while (sourceWidth > 900 || sourceHeight > 900) {
            sourceWidth = sourceWidth / 2;
            sourceHeight = sourceHeight / 2;
            scale = scale * 2;
        }
        // Fresh options, so nothing from the bounds-only pass carries into the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapScaler.scale(BitmapFactory.decodeFile(imagePath, options), frameSize, frameSize, BitmapScaler.ScaleMode.FIT);
        // Rotation comes after scaling, so the EXIF turn is applied to the small bitmap.
        return applyExifOrientation(bitmap, imagePath);
    }

    /**
     * Draws the border over a copy of the frame. The result has the frame's size and config; the
     * frame is drawn first, then the overlay stretched to the same size on top, so the overlay's
     * transparent parts show the frame.
     */
    private Bitmap overlayBitmap(Bitmap bitmap, Bitmap overlay) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, new Matrix(), null);
        canvas.drawBitmap(Bitmap.createScaledBitmap(overlay, bitmap.getWidth(), bitmap.getHeight(), true), 0, 0, null);
        return result;
    }

    /**
     * Fills thumbnailFrames for mode 2 from the filtered frames, or from the originals when no
     * filter is applied. Every frame is cropped to the first frame's width and height by
     * extractThumbnail, which scales and then center-crops. If the first frame is 900x600, a
     * 600x900 frame is scaled to 900x1350 and cut to 900x600, losing its top and bottom.
     */
    private void buildThumbnails() {
        if(!thumbnailFrames.isEmpty())
            thumbnailFrames.clear();
        Bitmap bitmapResized;
        if(effectFrames.isEmpty()){
            // The target size comes from the first frame of whichever list is used.
            int height=frames.get(0).getHeight();
            int width=frames.get(0).getWidth();
            for (Bitmap bitmap : frames) {
                bitmapResized= ThumbnailUtils.extractThumbnail(bitmap, width, height);
                thumbnailFrames.add(bitmapResized);
            }
        }else {
            int height=effectFrames.get(0).getHeight();
            int width=effectFrames.get(0).getWidth();
            for (Bitmap b : effectFrames) {
                bitmapResized= ThumbnailUtils.extractThumbnail(b, width, height);
                thumbnailFrames.add(bitmapResized);
            }
        }
        // Shows the first thumbnail. Both callers stop playback first.
        previewImage.setImageBitmap(thumbnailFrames.get(0));



    }

    /**
     * Turns the bitmap upright from the file's EXIF orientation. If the EXIF data can't be read,
     * the orientation counts as undefined and the bitmap comes back as is. Only the three pure
     * rotations are handled; any other value, mirrored ones included, leaves the bitmap unchanged.
     */
    private Bitmap applyExifOrientation(Bitmap bitmap, String imagePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) : ExifInterface.ORIENTATION_UNDEFINED;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(bitmap, 180.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(bitmap, 90.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(bitmap, 270.0f);
                break;
        }
        return bitmap;
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only the save dialog's quality group is handled. Its three buttons map to 1, 20 and 30,
        // and any other id leaves quality as it was.
        switch (radioGroup.getId()) {
            case R.id.qualityLayout:
                switch (checkedId) {
                    case R.id.rb1:
                        quality = 1;
                        break;
                    case R.id.rb2:
                        quality = 20;
                        break;
                    case R.id.rb3:
                        quality = 30;
                        break;
                    default:
                        return;
                }
            default:
                return;
        }
    }


    /**
     * Encodes and writes the GIF off the main thread. The only parameter is the path relative to
     * external storage. The same value comes back on success, or null when writing failed, and
     * onPostExecute branches on that.
     */
    private class SaveGifTask extends AsyncTask<String,String,String>{

        File file;
        String SDCardRoot;
        @Override
        protected String doInBackground(String... params) {
            {
                // Raises this pool thread's priority before the encode.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                if (!frames.isEmpty()) {
                    // Kept in a field so onPostExecute can rebuild the full path.
                    SDCardRoot = Environment.getExternalStorageDirectory().toString();
                    try {
                        file = new File(SDCardRoot + params[0]);
                        // try-with-resources closes the stream whether or not write succeeds. A
                        // null from encodeGif, returned when the rate is 0, makes write throw and
                        // lands in the catch below.
                        try (FileOutputStream stream = new FileOutputStream(SDCardRoot + params[0])) {
                            stream.write(encodeGif());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // No part-written file is left, and null tells onPostExecute it failed.
                        file.delete();
                        return null;
                    }

                } else {
                    Toast.makeText(ImageToGifActivity.this, " no images are selected", Toast
                            .LENGTH_SHORT).show();
                }
                // Returned when the GIF was written, or when there were no frames to write.
                return params[0];
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                progressDialog.dismiss();
                Toast.makeText(ImageToGifActivity.this, "Save failed!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The share screen gets the absolute path. The progress dialog is dismissed after it
            // starts.
            openShareScreen(SDCardRoot + s);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // Below API 19, a media-mounted broadcast on the DCIM folder asks for a rescan.
                // From 19 on, only the saved file is scanned, so it shows up in galleries.
                if (Build.VERSION.SDK_INT < 19) {

                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))));

                } else {
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                }
            } catch (Exception mse) {
                mse.printStackTrace();
            }
            // After a successful save this editor closes, while the share screen started above
            // stays open.
            adHelper.showAd();
            Toast.makeText(ImageToGifActivity.this, "Saved Successfully.", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The guard avoids showing the shared dialog a second time.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /////////////////////////////////////////////////////// Filters ////////////////////////////////////////////////////////////

    public class FilterFactory {
        /**
         * Maps filter types to configured GPUImage filters. filters lists the types offered in the
         * effect strip, position by position with filterIcons. createFilter can build more types
         * than are listed, and a type it has no case for throws IllegalStateException.
         */
        public List<GifEditorActivity.FilterType> filters = new LinkedList<GifEditorActivity.FilterType>();

        /**
         * The order here is the order of the icons in filterIcons. Inserting or moving a type
         * shifts the filter behind every later icon.
         */
        FilterFactory() {
            filters.add(GifEditorActivity.FilterType.I_1977);
            filters.add(GifEditorActivity.FilterType.I_AMARO);
            filters.add(GifEditorActivity.FilterType.I_BRANNAN);
            filters.add(GifEditorActivity.FilterType.I_EARLYBIRD);
            filters.add(GifEditorActivity.FilterType.I_HEFE);
            filters.add(GifEditorActivity.FilterType.I_HUDSON);
            filters.add(GifEditorActivity.FilterType.I_INKWELL);
            filters.add(GifEditorActivity.FilterType.I_LOMO);
            filters.add(GifEditorActivity.FilterType.I_LORDKELVIN);
            filters.add(GifEditorActivity.FilterType.I_NASHVILLE);
            filters.add(GifEditorActivity.FilterType.I_SIERRA);
            filters.add(GifEditorActivity.FilterType.I_SUTRO);
            filters.add(GifEditorActivity.FilterType.I_TOASTER);
            filters.add(GifEditorActivity.FilterType.I_VALENCIA);
            filters.add(GifEditorActivity.FilterType.I_WALDEN);
            filters.add(GifEditorActivity.FilterType.I_XPROII);
            filters.add(GifEditorActivity.FilterType.CONTRAST);
            filters.add(GifEditorActivity.FilterType.SEPIA);
            filters.add(GifEditorActivity.FilterType.VIGNETTE);
            filters.add(GifEditorActivity.FilterType.TONE_CURVE);
            filters.add(GifEditorActivity.FilterType.LOOKUP_AMATORKA);

        }

        /**
         * Builds a new filter object on each call, so no state carries over between frames. The
         * values passed set fixed strengths, for example contrast 2.0 and a hue turn of 90.
         */
        private GPUImageFilter createFilter(GifEditorActivity.FilterType type) {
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
                    sharpness.setSharpness(2.0f);
                    return sharpness;
                case SOBEL_EDGE_DETECTION:
                    return new GPUImageSobelEdgeDetection();
                case THREE_X_THREE_CONVOLUTION:
                    GPUImage3x3ConvolutionFilter convolution = new GPUImage3x3ConvolutionFilter();
                    // Horizontal Sobel kernel in row order, with the left column negative and the
                    // right column positive, so vertical edges stand out.
                    convolution.setConvolutionKernel(new float[]{-1.0f, 0.0f, 1.0f, -2.0f, 0.0f, 2.0f, -1.0f, 0.0f, 1.0f});
                    return convolution;
                case EMBOSS:
                    return new GPUImageEmbossFilter();
                case POSTERIZE:
                    return new GPUImagePosterizeFilter();
                case FILTER_GROUP:
                    // Applied in list order: contrast, then directional edges, then grayscale.
                    List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
                    filters.add(new GPUImageContrastFilter());
                    filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                    filters.add(new GPUImageGrayscaleFilter());
                    return new GPUImageFilterGroup(filters);
                case SATURATION:
                    return new GPUImageSaturationFilter(1.0f);
                case EXPOSURE:
                    return new GPUImageExposureFilter(0.0f);
                case HIGHLIGHT_SHADOW:
                    return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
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
                    // Center in normalized coordinates. The vignette is black; it starts at 0.3
                    // and reaches full strength at 0.75 of the distance from the center.
                    centerPoint.x = 0.5f;
                    centerPoint.y = 0.5f;
                    return new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
                case TONE_CURVE:
                    GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                    // The curve is read from a raw resource on every call.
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
                    // The lookup table image is decoded from resources each time the filter is
                    // built.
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
         * Creates the two-input blend class through its no-argument constructor and sets the
         * launcher icon as the second input, so each frame is blended with that icon. Any
         * reflection failure returns null.
         */
        private GPUImageFilter createBlendFilter(Class<? extends GPUImageTwoInputFilter> filterClass) {
            try {
                GPUImageTwoInputFilter filter = filterClass.newInstance();
                filter.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                return filter;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    }

    /**
     * Resets the play state and clears every queued frame post. Before the first playback handler
     * is null; the exception that follows is caught after the icon has already been reset.
     */
    private void stopAnimation() {
        stopped = true;
        try {
            playButton.setImageResource(R.drawable.btn_play);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds resizedFrames for custom mode from the typed width and height, read as dp and
     * converted to pixels. It uses the filtered frames, or the originals when no filter is
     * applied. On success sizeApplied becomes 0 and the preview shows the first resized frame.
     * Empty or rejected input leaves sizeApplied at 1 and the list empty.
     */
    private void applyCustomSize() {
        // Created on first use. Later calls reuse the same list and clear it, so a rebuild always
        // starts empty.
        if (resizedFrames == null)
            resizedFrames = new ArrayList<Bitmap>();
        if (resizedFrames != null && !resizedFrames.isEmpty())
            resizedFrames.clear();
        // Both fields must hold text. If either is missing, no size is applied.
        if (heightInput.getText().toString().isEmpty() || widthInput.getText().toString().isEmpty()) {
            Toast.makeText(ImageToGifActivity.this, "Set size of GIF!", Toast.LENGTH_SHORT).show();
            sizeApplied = 1;
        } else {
            // Example: at density 2.0, 150 dp becomes 300 px. These pixel values are what the
            // checks and the crop use.
            int scaleW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    Integer.parseInt(widthInput.getText().toString()), getResources().getDisplayMetrics());
            int scaleH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    Integer.parseInt(heightInput.getText().toString()), getResources().getDisplayMetrics());

            Bitmap bitmapResized;
            for (int i = 0; i <= frames.size()-1; i++) {
                // The size is rejected when both sides are below 100, or when one is 0; one small
                // side alone is accepted. A rejected size leaves no size applied.
                if ((scaleW < 100&&scaleH<100) || scaleW == 0 || scaleH == 0) {
                    Toast.makeText(ImageToGifActivity.this, "Height and Width can't be less than 100", Toast.LENGTH_SHORT).show();
                    sizeApplied = 1;
                    return;
                }
                    // extractThumbnail scales and center-crops to exactly scaleW x scaleH, so the
                    // aspect ratio follows the typed size.
                    bitmapResized= ThumbnailUtils.extractThumbnail(effectFrames.isEmpty() ? frames.get(i) :
                             effectFrames.get(i),scaleW,scaleH);

                    resizedFrames.add(bitmapResized);
            }
            // Set only after every frame has been resized.
            sizeApplied = 0;
            previewImage.setImageBitmap(resizedFrames.get(0));
        }

    }

    /**
     * Starts ShareGifActivity with the absolute path in the gifPath extra.
     */
    public void openShareScreen(String s) {
        Intent intent = new Intent(this, ShareGifActivity.class);
        intent.putExtra("gifPath", s);
        startActivity(intent);
    }

    /**
     * Builds a new dialog without a title each time. Its buttons call back to onClick, and the
     * quality group calls onCheckedChanged, which is where quality is set.
     */
    private void showSaveDialog() {
        saveDialog = new Dialog(this, R.style.alert_dialog);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(R.layout.dialog_gif_save);
        saveDialog.findViewById(R.id.btn_final_save).setOnClickListener(this);
        saveDialog.findViewById(R.id.btn_close).setOnClickListener(this);
        saveDialog.findViewById(R.id.rb1).setOnClickListener(this);
        saveDialog.findViewById(R.id.rb2).setOnClickListener(this);
        saveDialog.findViewById(R.id.rb3).setOnClickListener(this);
        RadioGroup qualityRadioGroup = (RadioGroup) saveDialog.findViewById(R.id.qualityLayout);
        qualityRadioGroup.setOnCheckedChangeListener(this);
        saveDialog.show();
    }

    /**
     * Encodes the active frame list into GIF bytes in memory. The use flags pick the list, and
     * mode picks the output size: 0 makes a square of the screen width less 50dp, 1 uses the typed
     * size, and 2 keeps the frames' own size. Returns null, after a toast, when the rate is 0.
     */
    public byte[] encodeGif() {
        if(frameRate==0) {
            Toast.makeText(ImageToGifActivity.this, "Set frame rate first!",
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        ArrayList<Bitmap> encodeFrames = null;
        // Same source rules as overlay and playback. An applied overlay takes priority over every
        // other list. Effect frames are used only when there is no overlay, and originals only
        // when neither a filter nor an overlay was applied.
        if (useOriginalFrames) {
            if (effectFrames.isEmpty() && !useOverlayFrames)
                encodeFrames = frames;
            else{
                    encodeFrames= !useOverlayFrames ? effectFrames :overlayFrames ;
            }

        } else if (useResizedFrames) {
            encodeFrames= !useOverlayFrames ? resizedFrames :overlayFrames ;
        } else if (useThumbnailFrames) {
            encodeFrames= !useOverlayFrames ? thumbnailFrames :overlayFrames ;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder(frameRate);
        encoder.setRepeat(0);
        encoder.setQuality(quality);
        encoder.start(bos);
        switch (mode) {
            case 0://For original size
                // Example: a width of 1080 px at density 3.0 gives 1080 - 150 = 930, which is 30
                // px more than frameSize. Frames are added here without rescaling.
                int originalSize = (int) (screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
                encoder.setSize(originalSize, originalSize);
                for (Bitmap bitmap : encodeFrames) {
                    encoder.addFrame(bitmap);
                }
                break;
            case 1://For custom size
                // The fields are read again here, so text edited after Set size is what sets the
                // GIF size.
                if(heightInput.getText().toString().isEmpty()||widthInput.getText().toString().isEmpty()){
                    Toast.makeText(ImageToGifActivity.this, "Set size of GIF!",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // The encoder uses the typed numbers as raw pixels, while the preview used them as
                // dp. An input of 200 gives a 200 px wide GIF. The check takes them as dp, as
                // applyCustomSize does, so a size it accepted is saved.
                int width = Integer.parseInt(widthInput.getText().toString());
                int height = Integer.parseInt(heightInput.getText().toString());
                if (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics()) < 100
                        && TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics()) < 100) {
                    Toast.makeText(ImageToGifActivity.this, "Height and Width can't be less than 100", Toast.LENGTH_SHORT).show();
                    break;
                }
                    encoder.setSize(width, height);

                for (Bitmap bitmap : encodeFrames) {
                    // Each frame is stretched to exactly width x height with no filtering,
                    // whatever its source size. A bordered frame from the frameSize square is
                    // rescaled here.
                    encoder.addFrame(Bitmap.createScaledBitmap(bitmap, width, height, false));
                }

                break;
            case 2://For Gif size
                // Thumbnail frames already share the first frame's size, and no setSize call is
                // made for this mode.
                for (Bitmap bitmap : encodeFrames) {
                    encoder.addFrame(bitmap);
                }
                break;
        }

        encoder.finish();
        return bos.toByteArray();
    }

    /**
     * Switches the size mode from the three size radio buttons. mode changes only when the button
     * is checked, but the use flags are set either way. Every case clears useOverlayFrames, so a
     * border must be applied again after a size change.
     */
    public void onSizeClick(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rbSize1:
                if (checked) {
                    mode = 0;
                }

                stopAnimation();
                useOriginalFrames = true;
                useResizedFrames = false;
                useThumbnailFrames=false;
                useOverlayFrames=false;
                // The custom width and height inputs are shown only in custom mode.
                sizeLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.rbSize2:
                if (checked) {
                    mode = 1;
                    stopAnimation();
                }
                useOriginalFrames = false;
                useResizedFrames = true;
                useThumbnailFrames=false;
                useOverlayFrames=false;
                stopAnimation();
                sizeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rbSize3:
                if (checked) {
                    mode = 2;

                }
                stopAnimation();
                // Thumbnails are built at once from the current filtered or original frames, so
                // playback can start without another step.
                buildThumbnails();

                useOriginalFrames = false;
                useResizedFrames = false;
                useThumbnailFrames = true;
                useOverlayFrames=false;
                sizeLayout.setVisibility(View.INVISIBLE);
                break;

        }

    }


}
