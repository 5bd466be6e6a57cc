// Stand-in for the Facebook Audience Network SDK's InterstitialAdListener (short name l), written
// from its callers: d(ad) displayed, e(ad) dismissed.
package com.facebook.ads;

public interface l extends c {
    void d(a ad);

    void e(a ad);
}
