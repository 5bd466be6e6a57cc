// Stand-in for the Google Mobile Ads SDK's MobileAds, written from its callers: initialize only
// keeps the app id.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
