package unnamed

import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import unnamed.AdConfigDatabase.AdConfigItem

class AdmobAdLoader private constructor() : BannerAdLoader() {

    /**
     * group must be non-null. The banner width follows the group's measured width through pxToDp,
     * and the height is fixed at 50.
     */
    override fun loadBannerAd(context: Context, adConfigItem: AdConfigItem, adListener: AdListenerAdapter, group: ViewGroup?) {
        val adObj = AdMobBannerAd()
        val adView = AdView(context)
        val defaultAdSize = ajh.a
        val width = DimensionUtils.pxToDp(context, group!!.measuredWidth).toInt()
        adView.setAdSize(ajh(width, 50))
        adView.adUnitId = adConfigItem.adId
        adView.adListener = object : aje() {
            override fun f() {
                adListener.onAdFinished()
            }

            override fun a() {
                adObj.setAdView(adView)
                // expireTime is in seconds. For example, 3600 gives 3600000 ms.
                adObj.setMaxAgeMillis(adConfigItem.expireTime * 1000L)
                adListener.onAdLoaded(adObj, false)
            }

            override fun a(errorCode: Int) {
                adListener.onAdFailed("adMob banner ad load error $errorCode")
            }

            override fun e() {
                adListener.onAdShown(adObj)
            }

        }
        adView.a(ajg.a().a())
        // The view is added to the group right away, before any load result arrives.
        group.addView(adView)
    }

    /**
     * Both native formats fill the same binder. Each callback sets the max age and delivers the
     * ad.
     */
    fun loadInterstitialAd(context: Context, adConfigItem: AdConfigItem, adListener: AdListenerAdapter) {
        var nativeAdBinder: NativeAdBinder? = null
        val adLoadedCallback = object : AdmobEventListener() {
            override fun a(appInstallAd: ajw) {
                if (nativeAdBinder == null) {
                    nativeAdBinder = NativeAdBinder()
                }
                nativeAdBinder!!.setAppInstallAd(appInstallAd)
                nativeAdBinder!!.setMaxAgeMillis(adConfigItem.expireTime * 1000L)
                deliverAd()
            }

            override fun a(contentAd: ajx) {
                if (nativeAdBinder == null) {
                    nativeAdBinder = NativeAdBinder()
                }
                nativeAdBinder!!.setContentAd(contentAd)
                nativeAdBinder!!.setMaxAgeMillis(adConfigItem.expireTime * 1000L)
                deliverAd()
            }

            override fun a(errorCode: Int) {
                adListener.onAdFailed("adMob native ad load error $errorCode")
            }

            override fun f() {
                adListener.onAdFinished()
            }

            override fun b() {
                nativeAdBinder?.also {
                    adListener.onAdShown(it)
                }
            }

            override fun c() {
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
        val builder = ajf.a(context, adConfigItem.adId)
                .a(adLoadedCallback as ajw.a)
                .a(adLoadedCallback as ajx.a)
                .a(adLoadedCallback as aje)
                .a(aju.a().a())
        builder.a().a(ajg.a().a())
    }

    /**
     * No-op defaults, so a subclass overrides only the callbacks it needs.
     */
    open inner class AdmobEventListener : aje(), ajw.a, ajx.a {
        override fun a(appInstallAd: ajw) {
        }

        override fun a(contentAd: ajx) {
        }

        override fun b() {
        }

        override fun c() {
        }

        override fun f() {
        }
    }

    companion object AdmobLoaderCompanion {

        /**
         * One shared instance, created on first use under a lock.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AdmobAdLoader()
        }

        fun getInstance() = lazyInstance.value

    }

}
