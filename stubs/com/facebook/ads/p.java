// Stand-in for the Facebook Audience Network SDK's NativeAdListener (short name p), written from
// its callers: d(ad) media downloaded.
package com.facebook.ads;

public interface p extends c {
    void d(a ad);
}
