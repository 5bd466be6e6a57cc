/*
 * Empty implementations of every ad callback, so a listener overrides only the events it handles.
 */
package unnamed

open class AdListenerAdapter: AdListener {

    open fun onAdFinished() {}

    open fun onAdShown(ad: CachedAd) {}

    override fun onAdLoaded(ad: CachedAd, inFront: Boolean) {}

    open fun onAdFailed(error: String) {}

    open fun onAdClosed() {}

}
