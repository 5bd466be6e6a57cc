// Stand-in for the Google Mobile Ads SDK's formats.NativeAppInstallAd, written from its callers:
// b() headline, c() images, d() body, f() call to action.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {
    public abstract CharSequence b();

    public abstract List<NativeAd.Image> c();

    public abstract CharSequence d();

    public abstract CharSequence f();
}
