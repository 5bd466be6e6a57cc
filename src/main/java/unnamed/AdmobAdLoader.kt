/*
 * Requests AdMob banner and native ads for one configured source and maps the SDK's callbacks onto
 * AdListenerAdapter calls. The banner path builds an AdView sized from the container, attaches it
 * right away and reports the wrapped view once it loads. The native path registers one callback
 * object for install ads, content ads and general events, and wraps whichever ad arrives in a
 * NativeAdBinder. In both paths an impression is reported as onAdFinished, a click or open as
 * onAdShown, and the config's expire time becomes the ad's maximum age.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeContentAd
import unnamed.AdConfigDatabase.AdConfigItem

class AdmobAdLoader private constructor() : BannerAdLoader() {

    override fun loadBannerAd(context: Context, adConfigItem: AdConfigItem, adListener: AdListenerAdapter, group: ViewGroup?) {
        val adObj = AdMobBannerAd()
        val adView = AdView(context)
        // group!! throws when no container is passed. The measured width is converted with
        // DimensionUtils.pxToDp because AdSize takes dp, and the height is a fixed 50.
        val width = DimensionUtils.pxToDp(context, group!!.measuredWidth).toInt()
        adView.setAdSize(AdSize(width, 50))
        adView.adUnitId = adConfigItem.adId
        adView.adListener = object : AdListener() {
            override fun onAdImpression() {
                adListener.onAdFinished()
            }

            override fun onAdLoaded() {
                adObj.setAdView(adView)
                // expireTime is in seconds: 3600 becomes 3600000 ms.
                adObj.setMaxAgeMillis(adConfigItem.expireTime * 1000L)
                adListener.onAdLoaded(adObj, false)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                adListener.onAdFailed("adMob banner ad load error $errorCode")
            }

            override fun onAdClicked() {
                adListener.onAdShown(adObj)
            }

        }
        adView.loadAd(AdRequest.Builder().build())
        // The view is added before it has loaded, so the container holds it while the request is
        // pending.
        group.addView(adView)
    }

    fun loadNativeAd(context: Context, adConfigItem: AdConfigItem, adListener: AdListenerAdapter) {
        // Shared by all callbacks of this request. It is created by whichever native ad arrives
        // first and reused if another arrives.
        var nativeAdBinder: NativeAdBinder? = null
        val adLoadedCallback = object : AdmobEventListener() {
            override fun onAppInstallAdLoaded(appInstallAd: NativeAppInstallAd) {
                if (nativeAdBinder == null) {
                    nativeAdBinder = NativeAdBinder()
                }
                nativeAdBinder!!.setAppInstallAd(appInstallAd)
                nativeAdBinder!!.setMaxAgeMillis(adConfigItem.expireTime * 1000L)
                deliverAd()
            }

            override fun onContentAdLoaded(contentAd: NativeContentAd) {
                if (nativeAdBinder == null) {
                    nativeAdBinder = NativeAdBinder()
                }
                nativeAdBinder!!.setContentAd(contentAd)
                nativeAdBinder!!.setMaxAgeMillis(adConfigItem.expireTime * 1000L)
                deliverAd()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                adListener.onAdFailed("adMob native ad load error $errorCode")
            }

            override fun onAdImpression() {
                adListener.onAdFinished()
            }

            override fun onAdOpened() {
                // An open that comes before any ad has arrived is not reported.
                nativeAdBinder?.also {
                    adListener.onAdShown(it)
                }
            }

            override fun onAdClosed() {
                adListener.onAdClosed()
            }

            private fun deliverAd() {
                nativeAdBinder?.also {
                    adListener.onAdLoaded(it)
                    return
                }
                adListener.onAdFailed("ad is null")
            }
        }
        val builder = AdLoader.Builder(context, adConfigItem.adId)
                .forAppInstallAd(adLoadedCallback)
                .forContentAd(adLoadedCallback)
                .withAdListener(adLoadedCallback)
                .withNativeAdOptions(NativeAdOptions.Builder().build())
        builder.build().loadAd(AdRequest.Builder().build())
    }

    /**
     * No-op defaults let the anonymous object in loadNativeAd override only the callbacks it uses.
     * Implementing AdListener and both loaded listeners lets one object be passed to all three
     * builder registrations.
     */
    open inner class AdmobEventListener : AdListener(), NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener {
        override fun onAppInstallAdLoaded(appInstallAd: NativeAppInstallAd) {
        }

        override fun onContentAdLoaded(contentAd: NativeContentAd) {
        }

        override fun onAdOpened() {
        }

        override fun onAdClosed() {
        }

        override fun onAdImpression() {
        }
    }

    companion object AdmobLoaderCompanion {

        /**
         * Synchronized lazy creation yields one instance even when first reached from several
         * threads. The private constructor leaves getInstance as the only way to get it.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AdmobAdLoader()
        }

        fun getInstance() = lazyInstance.value

    }

}
