// Stand-in for the Facebook Audience Network SDK's NativeAdBase (short name o), written from its
// callers. No ad ever fills: h() (loadAd) reports a(ad, no-fill error) to the listener on the main
// thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class o implements a {
    private final String placementId;
    private p adListener;

    public o(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** setAdListener */
    public void a(p adListener) {
        this.adListener = adListener;
    }

    /** loadAd */
    public void h() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.a(o.this, new b(b.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    /** destroy */
    public void i() {
        adListener = null;
    }

    /** getAdHeadline */
    public String n() {
        return null;
    }

    /** getAdBodyText */
    public String o() {
        return null;
    }

    /** getAdCallToAction */
    public String p() {
        return null;
    }
}
