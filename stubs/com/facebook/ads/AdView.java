// Stand-in for the Facebook Audience Network SDK's banner AdView, written from its callers. No ad
// ever fills: a() (loadAd) reports a(ad, no-fill error) to the listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements a {
    private final String placementId;
    private c adListener;

    public AdView(Context context, String placementId, e adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(c adListener) {
        this.adListener = adListener;
    }

    /** loadAd */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.a(AdView.this, new b(b.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    /** destroy */
    public void b() {
        adListener = null;
    }
}
