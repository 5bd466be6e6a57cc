/*
 * Loads an ad for one position by trying its configured sources in order. Each attempt checks the
 * head source for enable state, network, day range, interval and impression limit. It then serves
 * an unexpired ad from the process-wide cache, and only after that asks the Facebook or AdMob
 * loader. A network failure drops the head from this instance's list and reruns the same load, so
 * each retry repeats the checks and the cache lookup, and a failed check ends the request without
 * trying further sources. Show counts and last show times are kept on every source of the position
 * and written to the database at each checked attempt, each delivered ad and each impression.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import java.util.concurrent.ConcurrentHashMap
import unnamed.AdConfigDatabase.AdConfigItem

/**
 * AdConfigManager creates one instance per request. adSources is read once at construction and
 * shrinks as sources fail.
 */
internal class AdPositionLoader(private val context: Context, private val adPosition: AdPosition) {

    companion object AdCacheCompanion {

        /**
         * Shared by all loaders in the process. Preloads add to it, and useCachedAd takes from it
         * by position name.
         */
        @JvmField
        val adCache = ConcurrentHashMap<String, CachedAd>()
        /**
         * Only key presence matters. A position absent here skips the interval check once and is
         * then added, so its first non-preload load after process start ignores lastShowTime.
         */
        @JvmField
        val placementShown = ConcurrentHashMap<String, Int>()

        fun cacheAd(ad: CachedAd, adPosition: AdPosition) {
            adCache[adPosition.positionName] = ad
        }
    }

    /**
     * Sources for this position, in the order queryItems returns them. Index 0 is always the one
     * being tried.
     */
    private val adSources: MutableList<AdConfigItem> =
        AdConfigDatabase.getInstance(context).queryItems(adPosition.positionName)

    /**
     * A preload skips the interval check and keeps its result in adCache instead of reporting it.
     * A non-preload success stamps a show time on every source before the listener hears of it.
     */
    fun loadAd(day: Int, adListener: AdListenerAdapter, preload: Boolean = false) {
        if (adSources.isEmpty()) {
            adListener.onAdFailed("ad source is null")
            return
        }
        val adItem = adSources[0]
        if (!canLoad(adItem, day, adListener, preload)) {
            return
        }
        if (useCachedAd(adListener, preload)) {
            return
        }
        // A source name that maps to neither network fails the request directly, without trying
        // the remaining sources.
        when (AdNetwork.fromPositionName(adItem.sourceName)) {
            AdNetwork.FACEBOOK -> {
                FbAdLoader.instance.loadNativeAd(context, adItem, object : AdListenerAdapter() {
                    override fun onAdLoaded(ad: CachedAd, fromCache: Boolean) {
                        if (preload) {
                            Log.i("ad_log", "预加载广告成功  position -> ${adPosition.positionName} source -> facebook adObj->$ad")
                            // The listener gets no onAdLoaded for a preloaded ad. It is kept for a
                            // later load.
                            adCache[adItem.placementName] = ad
                        } else {
                            recordShow()
                            adListener.onAdLoaded(ad, fromCache)
                        }
                    }

                    override fun onAdFinished() {
                        // The AdMob loader sends this on an impression. resetImpressions then sets
                        // every source's showTimes to zero, so the impression limit starts over.
                        adListener.onAdFinished()
                        resetImpressions()
                    }

                    // Drop the failed head and try the next source. Retries keep the preload flag.
                    // Only the last source's error reaches the caller.
                    override fun onAdFailed(error: String) {
                        if (adSources.isNotEmpty()) {
                            adSources.removeAt(0)
                        }
                        if (adSources.isNotEmpty()) {
                            loadAd(day, adListener, preload)
                        } else {
                            adListener.onAdFailed(error)
                        }
                    }

                    override fun onAdShown(ad: CachedAd) {
                        adListener.onAdShown(ad)
                    }

                    override fun onAdClosed() {
                        adListener.onAdClosed()
                    }
                })
            }
            AdNetwork.ADMOB -> {
                AdmobAdLoader.getInstance().loadNativeAd(context, adItem, object : AdListenerAdapter() {
                    override fun onAdLoaded(ad: CachedAd, fromCache: Boolean) {
                        if (preload) {
                            Log.i("ad_log", "预加载广告成功  position -> ${adPosition.positionName}  source -> admob adObj->$ad")
                            adCache[adItem.placementName] = ad
                        } else {
                            recordShow()
                            adListener.onAdLoaded(ad, fromCache)
                        }
                    }

                    override fun onAdFinished() {
                        adListener.onAdFinished()
                        resetImpressions()
                    }

                    override fun onAdFailed(error: String) {
                        if (adSources.isNotEmpty()) {
                            adSources.removeAt(0)
                        }
                        if (adSources.isNotEmpty()) {
                            loadAd(day, adListener, preload)
                        } else {
                            adListener.onAdFailed(error)
                        }
                    }

                    override fun onAdShown(ad: CachedAd) {
                        adListener.onAdShown(ad)
                    }

                    override fun onAdClosed() {
                        adListener.onAdClosed()
                    }
                })
            }
            else -> {
                adListener.onAdFailed("no fit ad source")
            }
        }
    }

    /**
     * Same flow as loadAd, but the result is attached to group. Retries keep group and the preload
     * flag.
     */
    fun loadAdIntoView(day: Int, adListener: AdListenerAdapter, group: ViewGroup?, preload: Boolean = false) {
        if (adSources.isEmpty()) {
            adListener.onAdFailed("ad source is null")
            return
        }
        val adItem = adSources[0]
        if (!canLoad(adItem, day, adListener, preload)) {
            return
        }
        if (useCachedAd(adListener, preload)) {
            return
        }
        when (AdNetwork.fromPositionName(adItem.sourceName)) {
            AdNetwork.FACEBOOK -> {
                FbAdLoader.instance.loadBannerAd(context, adItem, object : AdListenerAdapter() {
                    override fun onAdLoaded(ad: CachedAd, fromCache: Boolean) {
                        if (preload) {
                            adCache[adItem.placementName] = ad
                        } else {
                            recordShow()
                            adListener.onAdLoaded(ad, fromCache)
                        }
                    }

                    override fun onAdFinished() {
                        adListener.onAdFinished()
                        resetImpressions()
                    }

                    override fun onAdFailed(error: String) {
                        if (adSources.isNotEmpty()) {
                            adSources.removeAt(0)
                        }
                        if (adSources.isNotEmpty()) {
                            loadAdIntoView(day, adListener, group, preload)
                        } else {
                            adListener.onAdFailed(error)
                        }
                    }

                    override fun onAdShown(ad: CachedAd) {
                        adListener.onAdShown(ad)
                    }

                    override fun onAdClosed() {
                        adListener.onAdClosed()
                    }
                })
            }
            AdNetwork.ADMOB -> {
                // Only the AdMob banner call receives group. The Facebook banner call above is
                // given none.
                AdmobAdLoader.getInstance().loadBannerAd(context, adItem, object : AdListenerAdapter() {
                    override fun onAdLoaded(ad: CachedAd, fromCache: Boolean) {
                        if (preload) {
                            adCache[adItem.placementName] = ad
                        } else {
                            recordShow()
                            adListener.onAdLoaded(ad, fromCache)
                        }
                    }

                    override fun onAdFinished() {
                        adListener.onAdFinished()
                        resetImpressions()
                    }

                    override fun onAdFailed(error: String) {
                        if (adSources.isNotEmpty()) {
                            adSources.removeAt(0)
                        }
                        if (adSources.isNotEmpty()) {
                            loadAdIntoView(day, adListener, group, preload)
                        } else {
                            adListener.onAdFailed(error)
                        }
                    }

                    override fun onAdShown(ad: CachedAd) {
                        adListener.onAdShown(ad)
                    }

                    override fun onAdClosed() {
                        adListener.onAdClosed()
                    }
                }, group)
            }
            else -> {
                adListener.onAdFailed("no fit ad source")
            }
        }
    }

    /**
     * Checks run in this order and stop at the first failure, each sending its reason to the
     * listener. isSourceUsable runs first and raises every source's showTimes once the head is
     * enabled and has an id, so an attempt blocked by a later check still counts. Preloads skip
     * only the interval check.
     */
    private fun canLoad(source: AdConfigItem, day: Int, adListener: AdListenerAdapter, preload: Boolean): Boolean {
        if (!isSourceUsable(source)) {
            adListener.onAdFailed("conditionDefaultLimited")
            return false
        }
        if (!preload && !isIntervalSatisfied(source)) {
            adListener.onAdFailed("conditionIntervalLimited")
            return false
        }
        if (!isDayInRange(source, day)) {
            adListener.onAdFailed("conditionDefaultLimited")
            return false
        }
        if (!isUnderImpressionLimit(source)) {
            adListener.onAdFailed("conditionDefaultLimited")
            return false
        }
        return true
    }

    private fun isSourceUsable(source: AdConfigItem): Boolean {
        if (!source.isEnable) {
            Log.i("ad_log", "ad source is closed")
            return false
        } else {
            if (TextUtils.isEmpty(source.adId)) {
                Log.i("ad_log", "id is empty")
                return false
            } else {
                // Counting happens before the network check, so an attempt made without network is
                // still counted.
                incrementImpressions()
                if (!NetworkUtils.isNetworkAvailable()) {
                    Log.i("ad_log", "Network is unavailable")
                    return false
                }
            }
        }
        return true
    }

    /**
     * intervalTime is in seconds and lastShowTime in milliseconds. With intervalTime 30 and a show
     * 10 seconds ago, 30000 > 10000 and the load is refused; after 30 seconds it passes.
     * recordShow gives all sources the same lastShowTime, so the head's value stands for the whole
     * position.
     */
    private fun isIntervalSatisfied(source: AdConfigItem): Boolean {
        val placement = adPosition.positionName
        if (!placementShown.containsKey(placement)) {
            placementShown[placement] = 1
            return true
        } else {
            val curTime = System.currentTimeMillis()
            val interval = curTime - source.lastShowTime
            if (source.intervalTime * 1000 > interval) {
                Log.i("ad_log", "The time is less than the interval time")
                return false
            }
        }
        return true
    }

    /**
     * A load is allowed only once showTimes exceeds intervalTimes, and the current attempt is
     * already counted. With intervalTimes 2 after a reset, the counts reach 1 and 2 on the first
     * two attempts, which are refused, and 3 on the third, which passes.
     */
    private fun isUnderImpressionLimit(source: AdConfigItem): Boolean {
        if (source.intervalTimes >= source.showTimes) {
            Log.i("ad_log", "Page impressions less than the number of intervals")
            return false
        } else {
            return true
        }
    }

    // usedDays: "0" always, "-1" never, otherwise comma-separated "from-to" day ranges
    private fun isDayInRange(source: AdConfigItem, day: Int): Boolean {
        try {
            if (source.usedDays.isEmpty()) {
                return true
            }
            when (source.usedDays) {
                "0" -> return true
                "-1" -> return false
            }
            // Example: usedDays "1-3,7-9" with day 8 misses the first range and matches the
            // second. An entry without exactly one dash, such as "5", is skipped. A non-numeric
            // bound throws, and the catch returns false. Empty usedDays allows every day.
            source.usedDays.split(",").forEach {
                val dayInfo = it.split("-")
                if (dayInfo.size == 2 && day >= dayInfo[0].toInt() && day <= dayInfo[1].toInt()) {
                    return true
                }
            }
            Log.i("ad_log", "The number of days used is not met")
        } catch (e: Exception) {
            return false
        }
        return false
    }

    /**
     * Updates every source of the position, not just the head, and writes each row's new count
     * with its unchanged lastShowTime.
     */
    private fun incrementImpressions() {
        adSources.forEach {
            val db = AdConfigDatabase.getInstance(context)
            val placement = it.placementName
            it.showTimes = it.showTimes + 1
            db.updateShowTime(placement, it.showTimes, it.lastShowTime)
        }
    }

    /**
     * Runs only when an ad is handed to a non-preload caller, from a network callback or from the
     * cache. It stamps all sources, so the interval applies to the whole position.
     */
    private fun recordShow() {
        adSources.forEach {
            it.lastShowTime = System.currentTimeMillis()
            AdConfigDatabase.getInstance(context).updateShowTime(it.placementName, it.showTimes, it.lastShowTime)
        }
    }

    private fun resetImpressions() {
        adSources.forEach {
            // lastShowTime is kept, so the interval still runs from the last show.
            it.showTimes = 0
            AdConfigDatabase.getInstance(context).updateShowTime(it.placementName, it.showTimes, it.lastShowTime)
        }
    }

    /**
     * Returns true whenever an unexpired ad is cached for this position, which ends the load. For
     * a preload the ad stays cached and no network call is made. Otherwise the ad is removed,
     * bound to the caller's listener and reported with fromCache true. An expired ad is dropped
     * and the load goes on to the network.
     */
    private fun useCachedAd(adListener: AdListenerAdapter, preload: Boolean): Boolean {
        val cachedAd = adCache[adPosition.positionName]
        if (cachedAd != null) {
            if (!cachedAd.isExpired()) {
                if (!preload) {
                    adCache.remove(adPosition.positionName)
                    cachedAd.bindListener(adListener)
                    recordShow()
                    adListener.onAdLoaded(cachedAd, true)
                    Log.i("ad_log", "缓存广告有效，使用缓存广告 -> $cachedAd")
                }
                return true
            } else {
                adCache.remove(adPosition.positionName)
                Log.i("ad_log", "缓存广告过期")
            }
        }
        return false
    }

}
