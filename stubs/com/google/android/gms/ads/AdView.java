// Stand-in for the Google Mobile Ads SDK's banner AdView, written from its callers. No ad ever
// fills: a(request) (loadAd) reports a(ERROR_CODE_NO_FILL) to the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import unnamed.ajg;
import unnamed.ajh;

public class AdView extends FrameLayout {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;
    private ajh adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ajh getAdSize() {
        return adSize;
    }

    public void setAdSize(ajh adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** loadAd */
    public void a(ajg request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.a(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** destroy */
    public void c() {
        adListener = null;
    }
}
