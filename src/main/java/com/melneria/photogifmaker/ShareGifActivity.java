/*
 * Shows a GIF file as a square preview under a banner ad and lets the user share or delete it. The
 * path arrives in the launching intent's "gifPath" extra and is kept in gifPath, which every share
 * and the delete action read. Sharing wraps the file in a FileProvider content URI and sends it as
 * image/gif, either to one named app or through a general chooser. Deleting asks for confirmation,
 * removes the file's MediaStore row, requests a rescan, then closes the screen; leaving by delete
 * or by the back button also calls adHelper.showAd.
 */
package com.melneria.photogifmaker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ShareGifActivity extends Activity implements View.OnClickListener {

    /**
     * Path of the GIF on screen, set once in onCreate and read by every share and delete.
     */
    String gifPath;
    private int screenWidth;
    private int screenHeight;
    AdHelper adHelper;
    /**
     * Stores the display size in pixels; onCreate uses the width to size the square preview.
     */
    private void readScreenSize() {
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
     * Finds the row in the external images table whose DATA column equals the file's absolute path
     * and deletes it by its _ID. Only the first matching row is deleted; if no row matches or the
     * query returns null, nothing changes, and any cursor returned is closed.
     */
    private void deleteFromMediaStore(File file)
    {
        String[] projection = new String[] {
                MediaColumns._ID
        };
        String selection = MediaColumns.DATA + " = ?";
        String[] selectionArgs = new String[] {file.getAbsolutePath()};
        ContentResolver contentResolver = getContentResolver();
        Uri filesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor c = contentResolver.query(filesUri, projection, selection, selectionArgs, null);
        if (c != null) {
            if (c.moveToFirst()) {
                long id = c.getLong(c.getColumnIndexOrThrow(MediaColumns._ID));
                // The delete URI is built from the same images table that was queried, so the id
                // belongs to that table.
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                contentResolver.delete(deleteUri, null, null);
            }
            c.close();
        }

    }
    private void showDeleteDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShareGifActivity.this);

        // 设置Title的内容
        alertDialogBuilder.setTitle("Confirm Delete...");

        // 设置Content来显示一个信息
        alertDialogBuilder.setMessage("Are you sure you want delete this?");

        // 设置一个PositiveButton
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            // Runs on YES: the MediaStore row is removed first, then a scan is requested so media
            // listings pick up the change.
            public void onClick(DialogInterface dialog, int which) {

                File fileToDelete = new File(gifPath);
                deleteFromMediaStore(fileToDelete);
                    try {

                        // Below API 19, a media-mounted broadcast for the whole external storage
                        // root is sent to prompt a rescan; from 19 on, only this one path is
                        // scanned and the completion callback does nothing.
                        if (Build.VERSION.SDK_INT < 19) {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        } else {


                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{fileToDelete.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The toast and finish run even if the rescan request threw, since the
                    // exception is only printed.
                    Toast.makeText(ShareGifActivity.this, "Deleted Sucessfully.", Toast.LENGTH_SHORT).show();
                    finish();
                adHelper.showAd();
            }
        });

        // 设置一个NegativeButton
        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // NO only dismisses the dialog; the file and its MediaStore row are left
                // untouched.
                dialog.cancel();

            }
        });
        alertDialogBuilder.show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Here the ad is requested before finish, the reverse of the delete path, which
            // finishes first.
            case R.id.btn_shareBack:
                 adHelper.showAd();
                finish();
                break;
            case R.id.btn_delete:
                showDeleteDialog();
                break;
            case R.id.share_facebook:
                // Each app-specific share sends the GIF as image/gif, as a content URI from the
                // app's FileProvider that the receiver may read, restricted to one package by
                // setPackage. Any exception from building or starting the chooser is reported as
                // that app not being installed.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/gif");
                    // The authority is the package name plus ".fileprovider", which must match a
                    // provider declared for the app; getUriForFile throws if the file lies outside
                    // that provider's configured paths.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(gifPath)));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setPackage("com.facebook.katana");
                    startActivity(Intent.createChooser(intent, "..."));
                } catch (Exception e) {
                    Toast.makeText(ShareGifActivity.this, "facebook is not installed in your device !", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_instagram:
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/gif");
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(gifPath)));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setPackage("com.instagram.android");
                    startActivity(Intent.createChooser(intent, "Your Awesome Text and Pic..."));
                } catch (Exception e) {
                    Toast.makeText(ShareGifActivity.this, "instagram is not installed in your device !", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_whatsapp:
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/gif");
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(gifPath)));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(intent, "Your Awesome Text and Pic..."));
                } catch (Exception e) {
                    Toast.makeText(ShareGifActivity.this, "whatsapp is not installed in your device !", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_other:
                // Same intent as the targeted cases but with no package set, so the chooser lists
                // every app that accepts image/gif.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/gif");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(gifPath)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share image using"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_gif);
        // adHelper must exist before any click, since the back and delete handlers call it.
        adHelper= new AdHelper(this);
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        readScreenSize();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras holding "gifPath"; without extras, getString is
        // called on null and onCreate fails.
        gifPath = bundle.getString("gifPath");
        // The preview loads the File at this Uri's path part, so a plain filesystem path is
        // expected here, as the share and delete code also assumes.
        Uri gifUri = Uri.parse(gifPath);
        ImageView shareImg = (ImageView) findViewById(R.id.shareImage);
        // Square preview as wide as the screen
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth,screenWidth);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        shareImg.setLayoutParams(params);
        com.bumptech.glide.Glide.with(this).load(new File(gifUri.getPath())).into(shareImg);
        // All six buttons route to onClick, which dispatches on the view id.
        findViewById(R.id.share_facebook).setOnClickListener(this);
        findViewById(R.id.share_whatsapp).setOnClickListener(this);
        findViewById(R.id.share_instagram).setOnClickListener(this);
        findViewById(R.id.share_other).setOnClickListener(this);
        findViewById(R.id.btn_shareBack).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
    }
}
