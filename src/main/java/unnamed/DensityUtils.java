/*
 * Static conversions on the system display metrics, so no Context is needed.
 */
package unnamed;

import android.content.res.Resources;

/**
 * dp and sp to pixels on the current display metrics.
 */
public class DensityUtils {

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds: 3dp at density 1.5 is 4.5, giving 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
