package unnamed

import android.view.ViewGroup
import com.facebook.ads.AdView

class FbBannerAd : CachedAd() {

    private var adView: AdView? = null

    fun setAdView(adView: AdView) {
        this.adView = adView
    }

    /**
     * Does nothing before setAdView. Both c and d report onAdFinished, e reports onAdClosed, and
     * the two a callbacks do nothing.
     */
    override fun bindListener(adListener: AdListenerAdapter) {
        adView?.setAdListener(object : com.facebook.ads.l {
            override fun a(ad: com.facebook.ads.a?) {

            }

            override fun a(ad: com.facebook.ads.a?, error: com.facebook.ads.b?) {

            }

            override fun d(ad: com.facebook.ads.a?) {
                adListener.onAdFinished()
            }

            override fun e(ad: com.facebook.ads.a?) {
                adListener.onAdClosed()
            }

            override fun b(ad: com.facebook.ads.a?) {
                adListener.onAdShown(this@FbBannerAd)
            }

            override fun c(ad: com.facebook.ads.a?) {
                adListener.onAdFinished()
            }
        })
    }

    /**
     * Without an adView, nothing is added. Android's addView throws if the view already has a
     * parent, so call this once per container.
     */
    fun addToContainer(adContainer: ViewGroup) {
        adView?.let {
            adContainer.addView(it)
        }
    }

    /**
     * Without an adView, only the base release runs.
     */
    override fun release() {
        super.release()
        adView?.b()
    }
}
