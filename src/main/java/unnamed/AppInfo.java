/*
 * Reads this app's version name from the package manager through the application context, so
 * callers need no Context of their own.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alrilio.downloader.videodownloader.video.VideoApplication;

/**
 * Facts about this app's own package.
 */
public class AppInfo {

    /**
     * The manifest's versionName, or "" when it cannot be read.
     */
    public static String getVersionName() {
        Context context = VideoApplication.getAppContext();
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName also becomes "", so callers never see null.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
