/*
 * Ad networks keyed by a short name. fromPositionName compares each value's name with
 * TextUtils.equals and returns UNKNOWN when none matches.
 */
package unnamed

import android.text.TextUtils

enum class AdNetwork(private val code: Int, val positionName: String) {

    ADMOB(1, "admob"),

    FACEBOOK(2, "fb"),

    UNKNOWN(-1, "unknown");

    companion object {

        fun fromPositionName(positionName: String): AdNetwork {
            for (item in values()) {
                if (TextUtils.equals(item.positionName, positionName)) {
                    return item
                }
            }
            return UNKNOWN
        }
    }
}
