// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here: no ad
// server is called and no ad is ever filled.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
