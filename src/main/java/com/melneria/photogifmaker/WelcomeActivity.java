/*
 * Runs the start screen: a banner ad, a GIF Editor button and a two-column grid of four more
 * features. A click records the chosen mode in ModeFlags' static booleans and then calls
 * startBrowse, which reads those flags to route, so the flags must be set first. Most modes open
 * BrowseGifActivity; Image to GIF opens a gallery picker whose chosen paths are forwarded to
 * ImageToGifActivity. On API 23 and up, routing waits until both storage permissions are granted
 * and resumes from onRequestPermissionsResult; adHelper.showAd is called after each navigation
 * this code starts.
 */
package com.melneria.photogifmaker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneria.photogifmaker.util.RecyclerItemClickListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.my.photo.lib.GalleryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends Activity implements
        View.OnClickListener {

    /**
     * Both storage permissions; startBrowse checks index 0 (write) and 1 (read) and requests the
     * array as a whole.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Paths returned by the gallery picker, forwarded to ImageToGifActivity.
     */
    private ArrayList<String> selectedImages;
    AdHelper adHelper;
    /**
     * Starts the picker with request code 1001, which onActivityResult matches, passing 60 and 1
     * under the picker's max and min image keys.
     */
    private void openGalleryPicker() {
        Intent intent = new Intent(WelcomeActivity.this, GalleryActivity.class);
        intent.putExtra("KEY_LIMIT_MAX_IMAGE", 60);
        intent.putExtra("KEY_LIMIT_MIN_IMAGE", 1);
        startActivityForResult(intent, 1001);
    }

    /**
     * Opens this app's details page in system settings, where the user can grant the permissions
     * by hand.
     */
    private void openAppSettings() {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Routes by the first set flag, in the order gifEditor, gifToImage, imageToGif, compressGif,
     * viewGif; if none is set it returns without showing an ad.
     */
    public void startBrowse() {
        // Before API 23, permissions are granted at install, so the else branch routes without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(WelcomeActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(WelcomeActivity.this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                if (ModeFlags.gifEditor) {
                    Intent intent = new Intent(this, BrowseGifActivity.class);
                    startActivity(intent);
                } else if (ModeFlags.gifToImage) {
                    Intent intent = new Intent(this, BrowseGifActivity.class);
                    startActivity(intent);
                } else if (ModeFlags.imageToGif) {
                    openGalleryPicker();
                } else if (ModeFlags.compressGif) {
                    Intent intent = new Intent(this, BrowseGifActivity.class);
                    startActivity(intent);
                } else if (ModeFlags.viewGif) {
                    Intent intent = new Intent(this, BrowseGifActivity.class);
                    startActivity(intent);
                } else {
                    return;
                }

            } else {
                // On the first request the rationale check is false, so the system prompt appears
                // with code 112; after one denial it is true and the custom dialog appears
                // instead. After a permanent denial it is false again, the request is refused at
                // once, and onRequestPermissionsResult shows the dialog. No ad is shown on any of
                // these paths, since the method returns.
                if (ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, permissions[0])
                        || ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, permissions[1])) {
                    showPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(WelcomeActivity.this, permissions,
                            112);
                }
                return;
            }} else {
            if (ModeFlags.gifEditor) {
                Intent intent = new Intent(this, BrowseGifActivity.class);
                startActivity(intent);
            } else if (ModeFlags.gifToImage) {
                Intent intent = new Intent(this, BrowseGifActivity.class);
                startActivity(intent);
            } else if (ModeFlags.imageToGif) {
                openGalleryPicker();
            } else if (ModeFlags.compressGif) {
                Intent intent = new Intent(this, BrowseGifActivity.class);
                startActivity(intent);
            } else if (ModeFlags.viewGif) {
                Intent intent = new Intent(this, BrowseGifActivity.class);
                startActivity(intent);
            } else {
                return;
            }
        }
        // Reached only after a navigation; each branch that starts nothing returns first.
        adHelper.showAd();
    }

    /**
     * Custom dialog that back presses and outside touches cannot dismiss; Cancel just closes it,
     * while Settings opens the app's settings page and then closes it.
     */
    public void showPermissionDialog() {
        final Dialog permissionDialog = new Dialog(this, R.style.alert_dialog);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.setContentView(R.layout.custom_alert_dialog);
        permissionDialog.setCancelable(false);
        permissionDialog.findViewById(R.id.btn_permission_dialog_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.cancel();
                    }
                });
        permissionDialog.findViewById(R.id.btn_permission_dialog_setting)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAppSettings();
                        permissionDialog.cancel();
                    }
                });
        permissionDialog.show();
    }

    /**
     * Banner ad view, set in onCreate and paused, resumed and destroyed with the activity.
     */
    private AdView adView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick does nothing; only a successful result for request 1001 with
        // non-null data is forwarded.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (resultCode == RESULT_OK && requestCode == 1001) {
            if (data != null) {
                Bundle extras = data.getExtras();
                // The picker's list under "KEY_DATA_RESULT" is passed on unchanged as "imageList".
                selectedImages = (extras
                        .getStringArrayList("KEY_DATA_RESULT"));
                Intent intent = new Intent(this, ImageToGifActivity.class);
                intent.putStringArrayListExtra("imageList",selectedImages);
                startActivity(intent);
                adHelper.showAd();
            }

        }

    }

    /**
     * onCreate registers this listener only on btn_gif_editor, so any call selects GIF editor mode
     * before routing.
     */
    @Override
    public void onClick(View v) {
        // All five flags are written so exactly one is true; otherwise startBrowse would follow
        // whichever earlier flag stayed set.
        ModeFlags.gifEditor = true;
        ModeFlags.gifToImage = false;
        ModeFlags.imageToGif = false;
        ModeFlags.compressGif = false;
        ModeFlags.viewGif = false;
        startBrowse();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // adHelper is created before any click can reach startBrowse, which calls showAd.
        adHelper = new AdHelper(this);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        selectedImages = new ArrayList<>();

        RecyclerView recyclerView;

        recyclerView = (RecyclerView) findViewById(R.id.rv1);

        ImageView topIcon = (ImageView) findViewById(R.id.title);

        Drawable title = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_title, null);

        topIcon.setBackgroundDrawable(title);

        ImageView icon = (ImageView) findViewById(R.id.gificon);
        Drawable drawable = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_btn_gif, null);
        icon.setBackgroundDrawable(drawable);

        TextView gifText = (TextView) findViewById(R.id.giftext);
        gifText.setText("GIF Editor");

        ArrayList<FeatureItem> featureList;
        FeatureAdapter featureAdapter;
        featureList = new ArrayList<>();
        // features and iconsArr are paired by index, and onItemClick maps positions 0 to 3 to
        // modes in this same order; reordering one requires reordering the others.
        String[] features = {"GIF to Image","Image to GIF","Compress GIF","View GIF"};

        int[] iconsArr= {R.drawable.ic_btn_giftoimage,R.drawable.ic_btn_imagetogif,R.drawable.ic_btn_gifcompress,R.drawable.ic_btn_viewgif};

        for (int i = 0; i < features.length; i++) {
            FeatureItem featureItem = new FeatureItem();

            featureItem.setIconRes(iconsArr[i]);

            featureItem.setTitle(features[i]);

            featureList.add(featureItem);

        }

        // Two columns, so the four features form a 2x2 grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(),2);

        recyclerView.setLayoutManager(layoutManager);

        featureAdapter = new FeatureAdapter(featureList);

        recyclerView.setAdapter(featureAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is GIF to Image, 1 Image to GIF, 2 Compress GIF, 3 View GIF; each
                // branch clears the other flags so only one mode is set.
                if(position==0)
                {
                    ModeFlags.gifEditor = false;
                    ModeFlags.gifToImage = true;
                    ModeFlags.imageToGif = false;
                    ModeFlags.compressGif = false;
                    ModeFlags.viewGif = false;
                }
                else if(position==1){
                    ModeFlags.gifEditor = false;
                    ModeFlags.gifToImage = false;
                    ModeFlags.imageToGif = true;
                    ModeFlags.compressGif = false;
                    ModeFlags.viewGif = false;

                }
                else if(position==2){
                    ModeFlags.gifEditor = false;
                    ModeFlags.gifToImage = false;
                    ModeFlags.imageToGif = false;
                    ModeFlags.compressGif = true;
                    ModeFlags.viewGif = false;

                }
                else if(position==3){
                    ModeFlags.gifEditor = false;
                    ModeFlags.gifToImage = false;
                    ModeFlags.imageToGif = false;
                    ModeFlags.compressGif = false;
                    ModeFlags.viewGif = true;
                }
                // Called for every tap, after the flags for that position are set.
                startBrowse();
            }
            // Long presses do nothing.
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // The GIF Editor button is handled by this activity's onClick rather than by the grid
        // listener.
        findViewById(R.id.btn_gif_editor).setOnClickListener(this);




    }
    /**
     * The banner is destroyed before super, and null-checked as in onPause and onResume.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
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
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Both permissions start as denied and are then overwritten with the actual results. A
        // permission absent from the result arrays, as in an interrupted request, stays denied.
        Map<String, Integer> perms = new HashMap<String, Integer>();
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                PackageManager.PERMISSION_DENIED);
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                PackageManager.PERMISSION_DENIED);
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }
        // Code 112 matches the request in startBrowse; the routing repeats startBrowse's granted
        // branch, including returning without an ad when no flag is set.
        if (requestCode == 112) {
            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (ModeFlags.gifEditor) {
                    Intent intent = new Intent(this, BrowseGifActivity.class);
                    startActivity(intent);
                } else if (ModeFlags.gifToImage) {
                    Intent intent = new Intent(this, BrowseGifActivity.class);
                    startActivity(intent);
                } else if (ModeFlags.imageToGif) {
                    openGalleryPicker();
                } else if (ModeFlags.compressGif) {
                    Intent intent = new Intent(this, BrowseGifActivity.class);
                    startActivity(intent);
                } else if (ModeFlags.viewGif) {
                    Intent intent = new Intent(this, BrowseGifActivity.class);
                    startActivity(intent);
                } else {
                    return;
                }
                adHelper.showAd();
            } else {
                // Any denial, including an empty result from a cancelled prompt, shows the
                // settings dialog.
                showPermissionDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adHelper.loadAd runs on every resume, then the banner paused in onPause is resumed.
        if(adHelper!=null)
            adHelper.loadAd();
        if (adView != null) {
            adView.resume();
        }
    }

}
