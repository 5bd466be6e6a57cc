// Stand-in for the view lookup of the Kotlin Android extensions' synthetic properties (the
// compiler plugin does not run from Maven): each property of main/<layout> finds its view by id.
package kotlinx.android.synthetic;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

public final class Views {

    private Views() {
    }

    /**
     * Searches on every call, unlike the plugin, which caches the views it has found for each
     * activity.
     */
    public static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Null while the fragment has no view, as with the plugin. */
    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : view.<T>findViewById(id);
    }

    public static <T extends View> T find(View view, int id) {
        return view.findViewById(id);
    }
}
