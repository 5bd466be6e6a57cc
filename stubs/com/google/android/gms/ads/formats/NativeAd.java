// Stand-in for the Google Mobile Ads SDK's formats.NativeAd, written from its callers.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
