// Stand-in for the Google Mobile Ads SDK's formats.NativeAppInstallAdView, written from its
// callers: the NativeAdView of an app-install ad, which also holds an icon view.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    private View iconView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }
}
