/*
 * Splash screen that starts the ads SDK, waits 3600 ms, then opens the welcome screen, closes
 * itself and shows an ad.
 */
package com.melneria.photogifmaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.MobileAds;

public class LoadingActivity extends Activity {


    private AdHelper adHelper;
    /**
     * Kept in a field so that onDestroy can cancel the delayed hand-over.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);


        // The SDK is started before AdHelper is built and before onResume asks it to load.
        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));
        adHelper = new AdHelper(this);

        /* Start the welcome screen and close this splash screen after a delay. */
        handler.postDelayed(new Runnable() {
            @Override
            public void run(){
                Intent mainIntent = new Intent(LoadingActivity.this,WelcomeActivity.class);
                LoadingActivity.this.startActivity(mainIntent);
                LoadingActivity.this.finish();
                // Called after finish, using the ad that onResume loaded during the wait.
                adHelper.showAd();
            }
        }, 3600);


    }



    /**
     * Leaving before the delay ends drops the pending hand-over.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adHelper != null) {
            adHelper.loadAd();
        }

    }


}
