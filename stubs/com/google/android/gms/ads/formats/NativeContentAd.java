// Stand-in for the Google Mobile Ads SDK's formats.NativeContentAd, written from its callers:
// b() headline, c() images, d() body, f() call to action.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {
    public abstract CharSequence b();

    public abstract List<NativeAd.Image> c();

    public abstract CharSequence d();

    public abstract CharSequence f();
}
