/*
 * Holds a loaded Facebook banner AdView as a CachedAd. setAdView must run first; until then
 * bindListener, addToContainer and the view cleanup in release do nothing. release destroys the
 * view after the base release.
 */
package unnamed

import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAdListener

class FbBannerAd : CachedAd() {

    private var adView: AdView? = null

    fun setAdView(adView: AdView) {
        this.adView = adView
    }

    /**
     * Does nothing before setAdView. The impression and the display report onAdFinished, the
     * dismissal reports onAdClosed, and the load and error callbacks do nothing.
     */
    override fun bindListener(adListener: AdListenerAdapter) {
        adView?.setAdListener(object : InterstitialAdListener {
            override fun onAdLoaded(ad: Ad?) {

            }

            override fun onError(ad: Ad?, error: AdError?) {

            }

            override fun onInterstitialDisplayed(ad: Ad?) {
                adListener.onAdFinished()
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                adListener.onAdClosed()
            }

            override fun onAdClicked(ad: Ad?) {
                // A click is reported as onAdShown with this wrapper, as the loader's listener
                // does.
                adListener.onAdShown(this@FbBannerAd)
            }

            override fun onLoggingImpression(ad: Ad?) {
                adListener.onAdFinished()
            }
        })
    }

    /**
     * Adds nothing when no view is set. The view must not already have a parent, or
     * ViewGroup.addView throws.
     */
    fun addToContainer(adContainer: ViewGroup) {
        adView?.let {
            adContainer.addView(it)
        }
    }

    override fun release() {
        super.release()
        adView?.destroy()
    }
}
