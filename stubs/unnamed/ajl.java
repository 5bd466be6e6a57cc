// Stand-in for the Google Mobile Ads SDK's MobileAds (short name ajl), written from its callers:
// a(context, appId) is initialize and only keeps the app id.
package unnamed;

import android.content.Context;

public class ajl {
    public static String appId;

    public static void a(Context context, String applicationId) {
        appId = applicationId;
    }
}
