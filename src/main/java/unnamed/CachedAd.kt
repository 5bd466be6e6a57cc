/*
 * Base for loaded ads. It records its creation time and reports expiry once more than maxAgeMillis
 * has passed; with the default of 0, it expires almost at once.
 */
package unnamed

abstract class CachedAd {

    private var loadedAt: Long = 0
    private var maxAgeMillis: Long = 0

    init {
        loadedAt = System.currentTimeMillis()
    }

    open fun isExpired(): Boolean {
        return System.currentTimeMillis() - loadedAt > maxAgeMillis
    }

    abstract fun bindListener(adListener: AdListenerAdapter)

    open fun setMaxAgeMillis(maxAgeMillis: Long) {
        this.maxAgeMillis = maxAgeMillis
    }

    open fun release() {

    }
}
