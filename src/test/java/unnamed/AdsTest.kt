/*
 * Robolectric tests of the ad placement rules against SDK stubs that never fill, so a load that
 * reaches a network reports its error only after idle drains the main looper, while a refused load
 * reports at once. Tests rewrite the config through configure, run load and read the returned
 * Recorder. serveDefaults resets the remote-config defaults and empties AdPositionLoader.adCache,
 * so cached ads never carry between tests.
 */
package unnamed

import com.alrilio.downloader.videodownloader.video.AppHost
import android.os.Looper
import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alrilio.downloader.videodownloader.video.R
import com.alrilio.downloader.videodownloader.video.VideoApplication
import com.alrilio.downloader.videodownloader.video.ad.AdFrameLayout
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeContentAd
import com.google.android.gms.ads.formats.NativeContentAdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Remote-config defaults -> AdConfigDatabase; loads through AdPositionLoader's rules. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private val ctx get() = VideoApplication.appContext
    private val db get() = AdConfigDatabase.getInstance(ctx)

    /**
     * Keeps failure strings and loaded ads in arrival order; inFront is not kept.
     */
    private class Recorder : AdListenerAdapter() {
        val failed = ArrayList<String>()
        val loaded = ArrayList<CachedAd>()
        override fun onAdFailed(error: String) { failed.add(error) }
        override fun onAdLoaded(ad: CachedAd, inFront: Boolean) { loaded.add(ad) }
    }

    @Before
    fun serveDefaults() {
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults)
        AdPositionLoader.adCache.clear()
    }

    /**
     * Each stub posts its no-fill callback to this looper, so it is heard only here.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A load that asks a network hears nothing until the looper runs its no-fill; a rule answers at once. */
    private fun Recorder.askedNetwork() = failed.isEmpty() && loaded.isEmpty()

    /**
     * For example source("fb", 2) gives an enabled fb entry with ad_id id_fb, priority 2 and
     * expire_time 60.
     */
    private fun source(name: String, priority: Int, enable: Boolean = true) =
            """{"source_name":"$name","is_enable":$enable,"expire_time":60,"ad_id":"id_$name","priority":$priority}"""

    /**
     * By default fb (priority 2) is asked before admob (priority 1), so a load that passes ends on
     * admob's error.
     */
    private fun configure(usedDays: String = "0", intervalTimes: Int = 0, intervalTime: Int = 0,
                          sources: List<String> = listOf(source("fb", 2), source("admob", 1))) {
        AdConfigManager.updateConfig(ctx, """[{"ad_placement_name":"downloading_native","used_days":"$usedDays",
            "interval_times":$intervalTimes,"interval_time":$intervalTime,"ad_sources":[${sources.joinToString(",")}]}]""")
    }

    private fun load(day: Int = 1, position: AdPosition = AdPosition.DOWNLOADING_NATIVE) =
            Recorder().also { AdConfigManager.loadAd(ctx, position, day, it) }

    /**
     * With maxAgeMillis 0 the ad counts as expired once any time has passed.
     */
    private fun ad(maxAgeMillis: Long) = object : CachedAd() {
        override fun bindListener(adListener: AdListenerAdapter) {}
    }.apply { setMaxAgeMillis(maxAgeMillis) }

    @Test
    fun startStoresDefaultConfigAndLoadsFailOverTheStandIns() {
        db.clearConfig()
        val activity = AppHost.startMain().get()
        val config = RemoteConfigHelper.instance.adConfig
        val deadline = System.currentTimeMillis() + 10_000
        // The stubbed Task completes on the main looper, so the loop drains it every 20 ms until
        // the defaults are stored or 10 s pass.
        while ((db.queryItems("home_banner").isEmpty() || AdConfigStore.getInstance(ctx).getConfig() != config)
                && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        for (placement in listOf("home_banner", "downloading_native", "downloaded_native")) {
            assertEquals(listOf("fb", "admob"), db.queryItems(placement).map { it.sourceName })
        }

        // The Downloading tab counts against its own placement, and the same config again keeps the counts.
        fun shows(placement: String) = db.queryItems(placement)[0].showTimes
        val downloaded = shows("downloaded_native")
        val downloading = shows("downloading_native")
        // Tab 1 is Downloading, so only downloading_native gains one show.
        activity.findViewById<TabLayout>(R.id.tb_home).getTabAt(1)!!.select()
        assertEquals(downloading + 1, shows("downloading_native"))
        assertEquals(downloaded, shows("downloaded_native"))
        AdConfigManager.updateConfig(ctx, config)
        assertEquals(downloading + 1, shows("downloading_native"))

        // Native: fb is asked first, then admob after its no-fill; the caller hears the last error.
        val native = load(position = AdPosition.DOWNLOADED_NATIVE)
        // Empty because the fb stub posts its no-fill instead of calling back at once.
        assertTrue(native.failed.isEmpty())
        idle()
        // Only the last error is heard: 3 is the admob stub's AdRequest.ERROR_CODE_NO_FILL, and
        // fb's "No fill" is dropped.
        assertEquals(listOf("adMob native ad load error 3"), native.failed)

        // Home banner: nothing fills, so the strip stays hidden.
        val container = FrameLayout(ctx)
        val strip = FrameLayout(ctx).apply { visibility = View.GONE }
        loadBanner(ctx, container, strip)
        idle()
        // Both stub banners fail, so the strip is never shown.
        assertEquals(View.GONE, strip.visibility)
    }

    @Test
    fun usedDaysGateTheLoadBeforeAnyNetwork() {
        // Cases are (used_days, day, passes): "3-7" refuses day 2 but admits day 7, so ranges
        // include their ends; "1-2,5-9" admits 5 through its second range; "-1" and the malformed
        // "x-2" refuse; "0" admits even day 100.
        val cases = listOf(Triple("-1", 1, false), Triple("3-7", 2, false), Triple("3-7", 7, true),
                Triple("1-2,5-9", 5, true), Triple("x-2", 1, false), Triple("0", 100, true))
        for ((usedDays, day, passes) in cases) {
            configure(usedDays = usedDays)
            val r = load(day)
            assertEquals(usedDays, passes, r.askedNetwork())
            idle()
            // Refused loads report conditionDefaultLimited without asking a network.
            val expected = if (passes) "adMob native ad load error 3" else "conditionDefaultLimited"
            assertEquals(usedDays, listOf(expected), r.failed)
        }
        // A first use 25 hours ago must count as day 2.
        AppPreferences.getInstance().putLong("FIRST_UES_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L)
        assertEquals(2, daysSinceFirstUse())
    }

    @Test
    fun impressionsCountAcrossLoadsUntilTheyExceedIntervalTimes() {
        configure(intervalTimes = 2)
        db.updateShowTime("downloading_native", 0, 0L)
        assertEquals(listOf("conditionDefaultLimited"), load().failed)
        assertEquals(listOf("conditionDefaultLimited"), load().failed)
        // The first two loads are refused; the third takes the count past interval_times 2 and
        // reaches the networks.
        assertTrue(load().askedNetwork())
    }

    @Test
    fun waterfallFollowsPriorityAndADisabledHeadStopsIt() {
        // Higher priority goes first: fb at 5 before admob at 1, so admob's error is the one
        // heard.
        configure(sources = listOf(source("admob", 1), source("fb", 5)))
        val fbFirst = load()
        idle()
        assertEquals(listOf("adMob native ad load error 3"), fbFirst.failed)

        configure(sources = listOf(source("fb", 1), source("admob", 5)))
        val admobFirst = load()
        idle()
        // With the priorities reversed, fb is last and its stub's "No fill" is heard.
        assertEquals(listOf("No fill"), admobFirst.failed)

        configure(sources = listOf(source("fb", 5, enable = false), source("admob", 1)))
        // A disabled head source refuses the load even though admob is enabled.
        assertEquals(listOf("conditionDefaultLimited"), load().failed)
    }

    @Test
    fun cachedAdIsUsedOnceUnlessExpiredAndItsShowStartsTheInterval() {
        configure()
        // The 5 ms sleep makes the zero-age ad expire before the load.
        AdConfigManager.cacheAd(ad(0).also { Thread.sleep(5) }, AdPosition.DOWNLOADING_NATIVE)
        val afterExpired = load()
        assertTrue(afterExpired.askedNetwork())
        idle()

        val fresh = ad(60_000)
        AdConfigManager.cacheAd(fresh, AdPosition.DOWNLOADING_NATIVE)
        assertEquals(listOf<CachedAd>(fresh), load().loaded)
        val again = load()
        // A cached ad is handed out once, so this load goes to the networks.
        assertTrue(again.askedNetwork())
        idle()

        configure(intervalTime = 30)
        AdConfigManager.cacheAd(ad(60_000), AdPosition.DOWNLOADING_NATIVE)
        assertEquals(1, load().loaded.size)
        // Showing the cached ad starts interval_time 30, so the next load is refused.
        assertEquals(listOf("conditionIntervalLimited"), load().failed)
    }

    @Test
    fun aPreloadThatFailsOverStaysAPreload() {
        configure(intervalTime = 30)
        // These put the placement inside interval_time 30, which would refuse an ordinary load.
        AdPositionLoader.placementShown["downloading_native"] = 1
        db.updateShowTime("downloading_native", 1, System.currentTimeMillis())
        // The last argument marks a preload; the admob errors below show that the step after fb's
        // no-fill was not refused either.
        val native = Recorder().also { AdPositionLoader(ctx, AdPosition.DOWNLOADING_NATIVE).loadAd(1, it, true) }
        val banner = Recorder().also { AdPositionLoader(ctx, AdPosition.DOWNLOADING_NATIVE).loadAdIntoView(1, it, FrameLayout(ctx), true) }
        idle()
        assertEquals(listOf("adMob native ad load error 3"), native.failed)
        assertEquals(listOf("adMob banner ad load error 3"), banner.failed)
    }

    @Test
    fun backgroundFetchCallsBackOnceTheConfigIsStored() {
        var done = false
        RemoteConfigHelper.instance.fetchInBackground(0L) { done = true }
        val deadline = System.currentTimeMillis() + 5_000
        // The stubbed fetch completes through a posted callback, so the loop drains the looper for
        // up to 5 s.
        while (!done && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(done)
        assertEquals(RemoteConfigHelper.instance.adConfig, AdConfigStore.getInstance(ctx).getConfig())
    }

    @Test
    fun adFrameLayoutKeepsItsViewsAcrossAdKinds() {
        val layout = AdFrameLayout(ctx)
        val views = listOf(View(ctx), View(ctx)).onEach { layout.addView(it) }
        fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }
        // The ads return empty text and no images, enough to implement the abstract getters.
        layout.ad = NativeAdBinder().apply { setAppInstallAd(object : NativeAppInstallAd() {
            override fun getHeadline() = ""; override fun getImages() = listOf<NativeAd.Image>(); override fun getBody() = ""; override fun getCallToAction() = "" }) }
        layout.ad = NativeAdBinder().apply { setContentAd(object : NativeContentAd() {
            override fun getHeadline() = ""; override fun getImages() = listOf<NativeAd.Image>(); override fun getBody() = ""; override fun getCallToAction() = "" }) }
        // After an app-install ad and then a content ad, the same two views sit inside the
        // NativeContentAdView at index 0.
        assertEquals(views, (layout.getChildAt(0) as NativeContentAdView).children())
        layout.ad = FbNativeAd()
        // An FbNativeAd puts them back directly under the layout, in their first order.
        assertEquals(views, layout.children())
    }
}
