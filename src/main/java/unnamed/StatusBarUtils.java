/*
 * Static helpers that change an activity window's status bar: icon tint, transparent drawing, a
 * fixed colour, or darkening the current colour. They keep no state and act on the window at once,
 * so later calls build on earlier ones; for example, setTranslucent darkens whatever colour
 * setColor left.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏
 */
public class StatusBarUtils {

    /**
     * Dark status bar icons over a light bar when on.
     */
    public static void setDarkMode(Activity activity, boolean dark) {
        // The light status bar flag exists only from API 23, so earlier versions leave the bar as
        // it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is toggled; every other visibility flag already set is
            // kept.
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    public static void setTransparent(Window window) {
        // setStatusBarColor only takes effect while the window draws system bar backgrounds and
        // translucent status is off, so the two flags are set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Lays the status bar colour over with black at the given alpha (0 to 255).
     */
    public static void setTranslucent(Activity activity, int alpha, boolean fitWindow) {
        Window window = activity.getWindow();
        int color = window.getStatusBarColor();
        // keep is the share of each channel left. Alpha 51 gives 0.8, so red 200 becomes 160,
        // while the colour's own alpha stays unchanged.
        float keep = 1 - alpha / 255f;
        window.setStatusBarColor(Color.argb(Color.alpha(color), (int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep)));
        if (fitWindow) {
            // Makes the decor view leave room for system bars rather than drawing its content
            // under them.
            window.getDecorView().setFitsSystemWindows(true);
        }
    }
}
