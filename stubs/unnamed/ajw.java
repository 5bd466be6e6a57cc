// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd (short name ajw) and its
// OnAppInstallAdLoadedListener (ajw.a), written from their callers.
package unnamed;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

public abstract class ajw extends NativeAppInstallAd {
    public interface a {
        void a(ajw appInstallAd);
    }
}
