/*
 * Keeps the stored ad setup in step with a JSON config and sends load requests to a per-position
 * loader. updateConfig first initializes the AdMob SDK. Unless the stored raw config matches the
 * new one, it clears the ad database, writes one row per placement and source pair, and saves the
 * raw string. loadAd and loadBannerAd check the remote ad switch and then build a fresh
 * AdPositionLoader, which reads those rows. cacheAd puts a finished ad into the process-wide cache
 * that those loaders read.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.google.android.gms.ads.MobileAds
import org.json.JSONArray
import unnamed.AdConfigStore.AdConfigStoreFactory

object AdConfigManager {

    /**
     * When true, updateConfig initializes the SDK with a fixed app id instead of the remote one,
     * and parse failures are logged.
     */
    private var debug: Boolean = false

    val instance: AdConfigManager
        get() = this

    /**
     * 更新广告配置
     */
    fun updateConfig(context: Context, json: String) {
        var configJson = json
        if (debug) {
            val testAdmobAppId = "ca-app-pub-3940256099942544~3347511713"
            MobileAds.initialize(context, testAdmobAppId)
        } else {
            val admobAppId = RemoteConfigHelper.instance.admobAppId
            if (admobAppId.isNotEmpty()) {
                MobileAds.initialize(context, admobAppId)
            }
        }
        if (configJson.isEmpty()) {
            configJson = ""
        }
        // Stored and new configs are compared after trimming, so a config that differs only in
        // surrounding whitespace is not reparsed. Any other change calls clearConfig before the
        // new rows are written. Exceptions are swallowed, which keeps whatever rows were already
        // written.
        try {
            if (AdConfigDatabase.getInstance(context).hasConfig()) {
                val configStore = AdConfigStoreFactory.getInstance(context).getConfig()
                if (configStore.isNotEmpty()) {
                    if (TextUtils.equals(configStore.trim(), configJson.trim())) {
                        return
                    }
                }
            }
            AdConfigDatabase.getInstance(context).clearConfig()
            parseConfigJson(context, configJson)
            AdConfigStoreFactory.getInstance(context).saveConfig(configJson)
        } catch (e: Exception) {

        }
    }

    /**
     * Each array element is one placement and each of its ad_sources is one row, with the
     * placement fields repeated on every row: a placement with two sources gives two rows that
     * share name, days and intervals. A missing required key makes getString, getInt or getBoolean
     * throw, which ends the whole parse and keeps the rows written so far. A placement without an
     * ad_sources array adds nothing.
     */
    private fun parseConfigJson(context: Context, json: String) {
        try {
            val configArray = JSONArray(json)
            for (i in 0..configArray.length()) {
                val adConfig = configArray.optJSONObject(i)
                adConfig?.let {
                    val placementName = it.getString("ad_placement_name")
                    val usedDays = it.getString("used_days")
                    val intervalTimes = it.getInt("interval_times")
                    val intervalTime = it.getInt("interval_time")
                    val sources = it.optJSONArray("ad_sources")
                    sources?.let {
                        for (i in 0..sources.length()) {
                            val source = sources.optJSONObject(i)
                            source?.let {
                                val sourceName = it.getString("source_name")
                                val isEnable = it.getBoolean("is_enable")
                                val expireTime = it.getInt("expire_time")
                                val id = it.getString("ad_id")
                                val priority = it.getInt("priority")
                                AdConfigDatabase.getInstance(context).insertConfig(placementName, usedDays, intervalTimes, intervalTime, sourceName,
                                        isEnable, expireTime, id, priority)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            if (debug) {
                Log.i("ad_log", "parse json failed")
            }
        }
    }

    /**
     * When the remote flag is off, both load methods fail at once. Otherwise a new loader runs its
     * source fallback, never as a preload.
     */
    fun loadAd(context: Context, adPosition: AdPosition, day: Int, adListener: AdListenerAdapter) {
        if (!RemoteConfigHelper.instance.isAdEnabled) {
            adListener.onAdFailed("ad switch is closed")
            return
        }
        AdPositionLoader(context, adPosition).loadAd(day, adListener, false)
    }

    fun loadBannerAd(context: Context, adPosition: AdPosition, day: Int, adListener: AdListenerAdapter, group: ViewGroup?) {
        if (!RemoteConfigHelper.instance.isAdEnabled) {
            adListener.onAdFailed("ad switch is closed")
            return
        }
        AdPositionLoader(context, adPosition).loadAdIntoView(day, adListener, group)
    }

    /**
     * Replaces any ad already cached under this position name.
     */
    fun cacheAd(ad: CachedAd, adPosition: AdPosition) {
        AdPositionLoader.cacheAd(ad, adPosition)
    }

}
