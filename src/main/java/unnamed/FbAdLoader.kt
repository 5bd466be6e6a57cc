/*
 * A singleton that loads Facebook Audience Network banner and native ads. Each load builds a fresh
 * wrapper and SDK object, attaches a private listener, then starts loading. On success the
 * listener stores the SDK object in the wrapper, sets its maximum age from the config's
 * expireTime, and hands the wrapper to adListener.onAdLoaded. Clicks reach onAdShown, and logged
 * impressions reach onAdFinished.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener

class FbAdLoader private constructor() : BannerAdLoader() {

    companion object {
        val instance: FbAdLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FbAdLoader() }
    }

    /**
     * group is not used here; the 50dp banner view is only handed to FbBannerAd when loading
     * succeeds.
     */
    override fun loadBannerAd(context: Context, adConfigItem: AdConfigDatabase.AdConfigItem, adListener: AdListenerAdapter, group: ViewGroup?) {
        val fbBannerAd = FbBannerAd()
        val adView = AdView(context, adConfigItem.adId, AdSize.BANNER_HEIGHT_50)
        // The listener is attached before loadAd() is called, so it is in place for any callback
        // that follows.
        adView.setAdListener(BannerAdListener(adListener, fbBannerAd, adView, adConfigItem))
        adView.loadAd()
    }

    private class BannerAdListener(private val adListener: AdListenerAdapter, private val fbBannerAd: FbBannerAd, private val adView: AdView, private val adConfigItem: AdConfigDatabase.AdConfigItem) : com.facebook.ads.AdListener {

        override fun onAdClicked(ad: Ad?) {
            adListener.onAdShown(fbBannerAd)
        }

        override fun onError(ad: Ad?, error: AdError?) {
            // A null error, or a null message, falls back to a fixed message, so onAdFailed always
            // gets text.
            val s = error?.errorMessage ?: "fb banner ad load failed"
            adListener.onAdFailed(s)
        }

        override fun onAdLoaded(ad: Ad?) {
            fbBannerAd.setAdView(adView)
            // expireTime is in seconds, so 3600 becomes 3,600,000 ms. Age counts from when
            // FbBannerAd was built at the start of the load, not from this callback.
            fbBannerAd.setMaxAgeMillis(adConfigItem.expireTime * 1000L)
            adListener.onAdLoaded(fbBannerAd)
        }

        override fun onLoggingImpression(ad: Ad?) {
            adListener.onAdFinished()
        }
    }

    fun loadNativeAd(context: Context, adConfigItem: AdConfigDatabase.AdConfigItem, adListener: AdListenerAdapter) {

        val fbNativeAd = FbNativeAd()
        val nativeAd = NativeAd(context, adConfigItem.adId)
        nativeAd.setAdListener(NativeAdLoadListener(adListener, fbNativeAd, nativeAd, adConfigItem))
        nativeAd.loadAd()
    }

    private class NativeAdLoadListener(private val adListener: AdListenerAdapter, private val fbNativeAd: FbNativeAd, private val nativeAd: NativeAd, private val adConfigItem: AdConfigDatabase.AdConfigItem) : NativeAdListener {

        override fun onAdClicked(ad: Ad?) {
            adListener.onAdShown(fbNativeAd)
        }

        override fun onError(ad: Ad?, error: AdError?) {
            // Unlike the banner listener, a null error reports nothing, so onAdFailed is skipped.
            error?.let { adListener.onAdFailed(it.errorMessage) }
        }

        override fun onAdLoaded(ad: Ad?) {
            // Ignores callbacks for any ad other than the one this listener was built with.
            if (ad != null && ad == nativeAd) {
                fbNativeAd.setNativeAd(nativeAd)
                fbNativeAd.setMaxAgeMillis(adConfigItem.expireTime * 1000L)
                adListener.onAdLoaded(fbNativeAd)
            }
        }

        override fun onLoggingImpression(ad: Ad?) {
            adListener.onAdFinished()
        }

        override fun onMediaDownloaded(ad: Ad?) {}
    }
}
