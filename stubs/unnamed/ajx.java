// Stand-in for the Google Mobile Ads SDK's NativeContentAd (short name ajx) and its
// OnContentAdLoadedListener (ajx.a), written from their callers.
package unnamed;

import com.google.android.gms.ads.formats.NativeContentAd;

public abstract class ajx extends NativeContentAd {
    public interface a {
        void a(ajx contentAd);
    }
}
