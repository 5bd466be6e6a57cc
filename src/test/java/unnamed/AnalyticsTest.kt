/*
 * Selects the Downloading, Downloaded and Home tabs of the started main activity, then reads back
 * the in-memory FirebaseAnalytics stub to check the last three event names in order and the three
 * user properties.
 */
package unnamed

import com.alrilio.downloader.videodownloader.video.AppHost
import android.support.design.widget.TabLayout
import com.alrilio.downloader.videodownloader.video.R
import com.alrilio.downloader.videodownloader.video.VideoApplication
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Tab switches log click_* events with AnalyticsTracker's user properties. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @Test
    fun tabSwitchesAreLoggedWithUserProperties() {
        val activity = AppHost.startMain().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tb_home)
        // Starting with tab 1 makes the return to tab 0 a real switch that logs click_home.
        for (i in listOf(1, 2, 0)) {
            tabs.getTabAt(i)!!.select()
        }
        val analytics = FirebaseAnalytics.getInstance(VideoApplication.appContext)
        // takeLast(3) ignores anything logged before these switches.
        assertEquals(listOf("click_downloading", "click_downloaded", "click_home"), analytics.loggedEvents.takeLast(3))
        assertEquals("ThirdMarket", analytics.userProperties["app_channel"])
        assertEquals("en", analytics.userProperties["app_language"])
        assertEquals("1.0", analytics.userProperties["app_version"])
    }
}
