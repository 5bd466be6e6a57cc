package unnamed

import android.content.Context
import android.view.ViewGroup

/**
 * Singleton: the private constructor forces callers through instance, which is built once on first
 * use under a lock.
 */
class FbAdLoader private constructor() : BannerAdLoader() {

    companion object {
        val instance: FbAdLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FbAdLoader() }
    }

    /**
     * group is not used here. Every call builds a fresh FbBannerAd and AdView, so no view is
     * shared between requests.
     */
    override fun loadBannerAd(context: Context, adConfigItem: AdConfigDatabase.AdConfigItem, adListener: AdListenerAdapter, group: ViewGroup?) {
        val fbBannerAd = FbBannerAd()
        val adView = com.facebook.ads.AdView(context, adConfigItem.adId, com.facebook.ads.e.c)
        // The listener is attached before a() is called, so it is in place for any callback that
        // follows.
        adView.setAdListener(BannerAdListener(adListener, fbBannerAd, adView, adConfigItem))
        adView.a()
    }

    private class BannerAdListener(private val adListener: AdListenerAdapter, private val fbBannerAd: FbBannerAd, private val adView: com.facebook.ads.AdView, private val adConfigItem: AdConfigDatabase.AdConfigItem) : com.facebook.ads.c {

        override fun b(ad: com.facebook.ads.a?) {
            adListener.onAdShown(fbBannerAd)
        }

        override fun a(ad: com.facebook.ads.a?, error: com.facebook.ads.b?) {
            // A null error, or a null b() result, falls back to a fixed message, so onAdFailed
            // always gets text.
            val s = error?.b() ?: "fb banner ad load failed"
            adListener.onAdFailed(s)
        }

        override fun a(ad: com.facebook.ads.a?) {
            fbBannerAd.setAdView(adView)
            // expireTime is treated as seconds, e.g. 30 becomes 30000 ms.
            fbBannerAd.setMaxAgeMillis(adConfigItem.expireTime * 1000L)
            adListener.onAdLoaded(fbBannerAd)
        }

        override fun c(ad: com.facebook.ads.a?) {
            adListener.onAdFinished()
        }
    }

    fun loadInterstitial(context: Context, adConfigItem: AdConfigDatabase.AdConfigItem, adListener: AdListenerAdapter) {

        val fbNativeAd = FbNativeAd()
        val nativeAd = com.facebook.ads.n(context, adConfigItem.adId)
        nativeAd.a(InterstitialAdListener(adListener, fbNativeAd, nativeAd, adConfigItem))
        nativeAd.h()
    }

    private class InterstitialAdListener(private val adListener: AdListenerAdapter, private val fbNativeAd: FbNativeAd, private val nativeAd: com.facebook.ads.n, private val adConfigItem: AdConfigDatabase.AdConfigItem) : com.facebook.ads.p {

        override fun b(ad: com.facebook.ads.a?) {
            adListener.onAdShown(fbNativeAd)
        }

        override fun a(ad: com.facebook.ads.a?, error: com.facebook.ads.b?) {
            // Unlike the banner listener, a null error reports nothing.
            error?.let { adListener.onAdFailed(it.b()) }
        }

        override fun a(ad: com.facebook.ads.a?) {
            // Only the nativeAd made for this request is handed on; callbacks for any other ad are
            // dropped.
            if (ad != null && ad == nativeAd) {
                fbNativeAd.setNativeAd(nativeAd)
                fbNativeAd.setMaxAgeMillis(adConfigItem.expireTime * 1000L)
                adListener.onAdLoaded(fbNativeAd)
            }
        }

        override fun c(ad: com.facebook.ads.a?) {
            adListener.onAdFinished()
        }

        override fun d(ad: com.facebook.ads.a?) {}
    }
}
