/*
 * Callback for a loaded ad; inFront defaults to false when callers omit it.
 */
package unnamed

interface AdListener {

    fun onAdLoaded(ad: CachedAd, inFront: Boolean = false)

}
