/*
 * Requests the home banner and counts the days since the app was first used. loadBanner passes
 * that day count and a listener to AdConfigManager. On load the listener reveals layoutAd and adds
 * only a FbBannerAd to bannerContainer itself; on close it hides layoutAd again. The first-use
 * timestamp lives in AppPreferences and is saved the first time it is read.
 */
package unnamed

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup

fun loadBanner(context: Context, bannerContainer: ViewGroup, layoutAd: ViewGroup): CachedAd? {
    Log.i("VideoApplication", "banner start")
    var banner: CachedAd? = null
    AdConfigManager.loadBannerAd(context, AdPosition.HOME_BANNER, daysSinceFirstUse(), object : AdListenerAdapter() {
        override fun onAdShown(ad: CachedAd) {

        }

        override fun onAdFinished() {
            super.onAdFinished()
        }

        override fun onAdLoaded(ad: CachedAd, inFront: Boolean) {
            if (ad is FbBannerAd) {
                Log.i("VideoApplication", "banner facebook")
                layoutAd.visibility = View.VISIBLE
                ad.addToContainer(bannerContainer)
            } else if (ad is AdMobBannerAd) {
                Log.i("VideoApplication", "banner admob")
                layoutAd.visibility = View.VISIBLE
            }
            banner = ad
        }

        override fun onAdClosed() {
            layoutAd.visibility = View.GONE
            Log.i("VideoApplication", "banner closed")
        }

        override fun onAdFailed(error: String) {
            Log.i("VideoApplication", error)
        }
    }, bannerContainer)
    // Holds an ad only if onAdLoaded delivered it before loadBannerAd returned; otherwise it is
    // null.
    return banner
}

fun daysSinceFirstUse(): Int {
    val firstUseTime = getFirstUseTime()
    val timeDiff = System.currentTimeMillis() - firstUseTime
    // Whole days elapsed plus one, so the first day counts as day 1: 36 hours after first use
    // gives 1 + 1 = 2.
    val days = (timeDiff / (24 * 60 * 60 * 1000)) + 1
    return days.toInt()
}

fun getFirstUseTime(): Long {
    // A stored 0 means no first-use time yet, so the current time is saved and then read back.
    if (AppPreferences.getInstance().getLong("FIRST_UES_TIME", 0L) == 0L) {
        saveFirstUseTime()
    }
    return AppPreferences.getInstance().getLong("FIRST_UES_TIME", 0L)
}

fun saveFirstUseTime() {
    AppPreferences.getInstance().putLong("FIRST_UES_TIME", System.currentTimeMillis())
}
