// Stand-in for the Google Mobile Ads SDK's AdLoader (short name ajf, its Builder ajf.a), written
// from its callers. No ad ever fills: a(request) (loadAd) reports a(ERROR_CODE_NO_FILL) to the
// ad listener on the main thread.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class ajf {
    private final AdListener adListener;

    private ajf(AdListener adListener) {
        this.adListener = adListener;
    }

    /** loadAd */
    public void a(ajg request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.a(AdView.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class a {
        private AdListener adListener;

        public a(Context context, String adUnitId) {
        }

        /** forAppInstallAd */
        public a a(ajw.a listener) {
            return this;
        }

        /** forContentAd */
        public a a(ajx.a listener) {
            return this;
        }

        /** withAdListener */
        public a a(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /** withNativeAdOptions */
        public a a(aju options) {
            return this;
        }

        /** build */
        public ajf a() {
            return new ajf(adListener);
        }
    }
}
