/*
 * Decodes the GIF named by the gifPath extra into square frames sized to the screen, lists them in
 * a horizontal strip, and shows the tapped frame large. Saving takes a snapshot of the frame
 * layout's drawing cache into a temp PNG prepared in onCreate. It then copies that PNG to a
 * numbered file under the app's DCIM folder, asks the media scanner to index it, opens the share
 * screen and closes. onDestroy removes the temp file.
 */
package com.melneria.photogifmaker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melneria.photogifmaker.util.BitmapScaler;
import com.melneria.photogifmaker.util.RecyclerItemClickListener;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GifToImageActivity extends Activity implements View.OnClickListener {


    private ImageView mainImageView;
    private AdHelper adHelper;
    private RelativeLayout framesLayout;

    /**
     * Set by the save button so that saveAsImage opens the share screen after writing.
     */
    private boolean shareAfterSave = false;


    /**
     * Decoded frames, all scaled to one square size; the strip adapter and the tap handler both
     * use it by position.
     */
    private ArrayList<Bitmap> frames;
    private int screenWidth;
    private int screenHeight;
    private AdView adView;

    /**
     * Caches the display size in pixels; screenWidth sets the frame size and is passed to the
     * adapter.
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

    private File tempFile;

    /**
     * Picks where the temp PNG lives: the app folder on external storage when it is mounted,
     * otherwise app-private files; the file is created empty if it is missing.
     */
    private void prepareTempFile() {

        String directory = Environment.getExternalStorageDirectory().toString();
        File dir = new File(directory + "/" + getString(R.string.app_name) + "/temp");
        //create storage directories, if they don't exist
        dir.mkdirs();

        // The mkdirs above runs either way; this check only decides where the file goes.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            tempFile = new File(directory + "/" + getString(R.string.app_name) + "/temp/", "gif_image_temp.png");
        } else {
            tempFile = new File(getFilesDir(), "gif_image_temp.png");
        }

        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Writes what framesLayout currently shows rather than a frame bitmap, so the saved image
     * matches the view on screen.
     */
    protected void saveAsImage() {
        File finalFile;
        // The cache has to be on before getDrawingCache returns a bitmap; it is turned off again
        // after the copy.
        framesLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = framesLayout.getDrawingCache(true);

        try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
            // PNG is lossless, so the quality value of 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Save failed!", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Save counter kept across launches: a stored 4 becomes 5 and names the file
        // gif_to_image5.png, so saves don't overwrite each other.
        int count = prefs.getInt("count", 0);
        SharedPreferences.Editor editor = prefs.edit();
        count = count + 1;
        editor.putInt("count", count);
        editor.apply();

        String directory = Environment.getExternalStorageDirectory().toString();
        File dir = new File(directory + "/" + getString(R.string.app_name) + "/DCIM");
        //create storage directories, if they don't exist
        dir.mkdirs();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            finalFile = new File(directory + "/" + getString(R.string.app_name) + "/DCIM/gif_to_image" + count + ".png");
        } else {
            // Without mounted storage the copy goes to one fixed app-private name, which each save
            // replaces.
            finalFile = new File(getFilesDir(), "gif_to_image");
        }

        try {
            // Copy errors are logged, and the method carries on to scanning and sharing.
            copyFile(tempFile, finalFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        framesLayout.setDrawingCacheEnabled(false);//clear drawing cache

        try {

            // Before API 19 a media-mounted broadcast asks for a DCIM rescan; later versions scan
            // only the saved file.
            if (Build.VERSION.SDK_INT < 19) {
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))));
            } else {

                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{finalFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The share screen reads the same gifPath key, which here holds a PNG path.
        if (shareAfterSave) {
            Intent imageShareIntent = new Intent(this, ShareGifActivity.class);
            imageShareIntent.putExtra("gifPath", finalFile.getAbsolutePath());
            startActivity(imageShareIntent);
        }

        adHelper.showAd();
        finish();

    }


    /**
     * Copies src into dst, replacing dst's content, 1024 bytes at a time; read returns -1 at end
     * of file, which ends the loop.
     */
    public void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Copy the bits from instream to outstream
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_back:
                finish();
                adHelper.showAd();
                break;


            case R.id.btn_save:
                // The flag is set before saving so that the share screen opens afterwards.
                shareAfterSave = true;
                saveAsImage();
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_to_image);
        readScreenMetrics();

        // Runs during creation so the temp file exists before any save.
        prepareTempFile();

        adHelper = new AdHelper(this);
        frames = new ArrayList<>();
        String gifPath = getIntent().getStringExtra("gifPath");


        framesLayout = (RelativeLayout) findViewById(R.id.mLayout);
        GifDecoder decoder = new GifDecoder();

        try {
            decoder.read(new FileInputStream(gifPath), 150);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "No Image Found!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        int n = decoder.getFrameCount();

        for (int i = 0; i < n; i++) {
            decoder.advance();   // move one frame

            // Gives every frame the same square target of screen width less 80 dp: 1080 px at
            // density 3 gives 1080 - 240 = 840.
            int size = (int) (screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()) );
            Bitmap bitmap = BitmapScaler.scale(decoder.getCurrentFrame(), size, size, BitmapScaler.ScaleMode.FIT);
            frames.add(bitmap);

            Log.v("Decode", "===>Frame " + i + ": " + decoder.getDelay(i) + "]");
        }


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.gifManageRecycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter gets the same list, so strip positions match indexes in frames.
        recyclerView.setAdapter(new GifFrameAdapter(GifToImageActivity.this, screenWidth, frames));

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes frames directly.
                mainImageView.setImageBitmap(frames.get(position));

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


        // Looked up after the tap listener is attached; the listener only uses it on a tap, which
        // comes after onCreate has finished.
        mainImageView = (ImageView) findViewById(R.id.mainImageView);

        mainImageView.setImageBitmap(frames.get(0));


        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

    }


    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        // Removes the temp snapshot so it does not stay behind in the app folder.
        if(tempFile.exists())
        {
            tempFile.delete();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads an ad on each resume so the helper has one ready when back or save calls showAd.
        if (adHelper != null) {
            adHelper.loadAd();
        }

        if (adView != null) {
            adView.resume();
        }

    }
}
