/*
 * Compares the installer package recorded by PackageManager with the Play Store's package name. A
 * null installer gives false, because equals is called on the constant.
 */
package unnamed;

import android.content.Context;

/**
 * Whether the app was installed by the Google Play Store.
 */
public class StoreInstallChecker {

    public static boolean isFromGooglePlay(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.android.vending".equals(installer);
    }
}
