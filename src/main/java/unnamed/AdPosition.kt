/*
 * Ad placements with a numeric code and a string name; UNKNOWN uses -1.
 */
package unnamed

enum class AdPosition(private val code: Int, val positionName: String) {

    DOWNLOADING_NATIVE(1, "downloading_native"),

    DOWNLOADED_NATIVE(2, "downloaded_native"),

    HOME_BANNER(3,"home_banner"),

    UNKNOWN(-1, "unknown");

    companion object

}
