/*
 * Wraps an AdMob AdView as a CachedAd. Once setAdView has run, it relays the view's click, close
 * and impression callbacks to an AdListenerAdapter, and release also destroys the view.
 */
package unnamed

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView

class AdMobBannerAd : CachedAd() {

    private var adView: AdView? = null

    fun setAdView(adView: AdView) {
        this.adView = adView
    }

    override fun bindListener(adListener: AdListenerAdapter) {
        // Does nothing if setAdView has not run yet.
        adView?.adListener = object : AdListener() {

            override fun onAdClicked() {
                adListener.onAdShown(this@AdMobBannerAd)
            }

            override fun onAdClosed() {
                adListener.onAdClosed()
            }

            override fun onAdImpression() {
                adListener.onAdFinished()
            }
        }
    }

    override fun release() {
        super.release()
        adView?.destroy()
    }
}
