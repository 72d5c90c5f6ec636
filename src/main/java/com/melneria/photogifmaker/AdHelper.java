package com.melneria.photogifmaker;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one interstitial ad for the screen that owns it and shows it once it has loaded.
 */
public class AdHelper {

    private InterstitialAd interstitialAd;

    public AdHelper(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
    }

    /**
     * Asks for an ad unless one is loaded or on its way.
     */
    public void loadAd() {
        if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
