// Stand-in for the Google Mobile Ads SDK's formats.NativeContentAdView, written from its
// callers: the NativeAdView of a content ad.
package com.google.android.gms.ads.formats;

import android.content.Context;

public class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }
}
