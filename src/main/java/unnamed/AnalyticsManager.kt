/*
 * A lazily created process-wide singleton that forwards event names to its one AnalyticsTracker.
 */
package unnamed

class AnalyticsManager {

    companion object {
        val instance: AnalyticsManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AnalyticsManager() }
    }

    private val analytics: AnalyticsTracker = AnalyticsTracker()

    fun logEvent(action: String) {
        analytics.logEvent(action)
    }

}
