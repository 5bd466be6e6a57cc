/*
 * Converts pixels to dp without rounding: 45px at density 1.5 gives 30.0.
 */
package unnamed;

import android.content.Context;

/**
 * Pixels to dp on the context's display metrics.
 */
public class DimensionUtils {

    public static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
