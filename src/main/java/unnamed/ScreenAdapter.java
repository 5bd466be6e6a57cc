/*
 * Overrides one activity's DisplayMetrics so that a fixed design size spans the screen. Density
 * becomes physical pixels per design unit, and the font scale and dpi are derived from it. The
 * system metrics are read but never written.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales the activity's density so that the screen is the given number of dp wide (or high).
 */
public class ScreenAdapter {

    public static boolean isPortrait() {
        return Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void adaptWidth(Activity activity, int designWidth) {
        adapt(activity, Resources.getSystem().getDisplayMetrics().widthPixels, designWidth);
    }

    public static void adaptHeight(Activity activity, int designHeight) {
        adapt(activity, Resources.getSystem().getDisplayMetrics().heightPixels, designHeight);
    }

    private static void adapt(Activity activity, int pixels, int designSize) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // For example, 1080 pixels wide with designWidth 360 gives density 3.0, so 360dp spans the
        // whole width.
        metrics.density = pixels / (float) designSize;
        // Keeps the user's font scale from the system metrics: system density 2.0 with
        // scaledDensity 2.4 (scale 1.2), at a new density of 3.0, gives 3.6.
        metrics.scaledDensity = metrics.density * (system.scaledDensity / system.density);
        // DENSITY_DEFAULT is 160, so density 3.0 gives 480 dpi, truncated to an int.
        metrics.densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
