/*
 * Sends events to Firebase Analytics. On construction it gets the instance for the application
 * context and sets user properties for country, device language, install channel, app language and
 * version name. logEvent then records each event by name, cut to 40 characters, with no
 * parameters.
 */
package unnamed

import com.google.firebase.analytics.FirebaseAnalytics
import com.alrilio.downloader.videodownloader.video.VideoApplication
import java.util.Locale

class AnalyticsTracker {

    interface Keys {
        companion object Names {
            val localeCountryKey = "locate_country"
            val localLanguageKey = "local_language"
            val appLanguageKey = "app_language"
            val appVersionKey = "app_version"
            val appChannelKey = "app_channel"
        }
    }

    private val firebaseAnalytics: FirebaseAnalytics?

    init {
        firebaseAnalytics = FirebaseAnalytics.getInstance(VideoApplication.appContext)

        // 地区语言
        val locale = Locale.getDefault()
        firebaseAnalytics?.setUserProperty(Keys.Names.localeCountryKey, locale.country)
        firebaseAnalytics?.setUserProperty(Keys.Names.localLanguageKey, locale.language)

        //设置渠道
        val channel = if (StoreInstallChecker.isFromGooglePlay(VideoApplication.appContext)) "GooglePlay" else "ThirdMarket"
        // Installs that StoreInstallChecker reports as coming from Google Play are tagged
        // GooglePlay, and every other source is grouped as ThirdMarket.
        firebaseAnalytics?.setUserProperty(Keys.Names.appChannelKey, channel)

        // 语言
        firebaseAnalytics?.setUserProperty(Keys.Names.appLanguageKey, "en")

        // 版本号
        firebaseAnalytics?.setUserProperty(Keys.Names.appVersionKey, AppInfo.getVersionName())
    }


    /**
     * 向Firebase "log event"
     */
    fun logEvent(action: String) {
        firebaseAnalytics?.logEvent(truncate(action, 40), null)
    }

    /**
     * Keeps the first maxLength characters. For example, a 45-character name becomes its first 40,
     * and shorter names pass through unchanged.
     */
    private fun truncate(s: String, maxLength: Int): String {
        return if (s.length > maxLength) s.substring(0, maxLength) else s
    }

}
