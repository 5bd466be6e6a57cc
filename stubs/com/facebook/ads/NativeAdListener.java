// Stand-in for the Facebook Audience Network SDK's NativeAdListener, written from its callers.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
