// Stand-in for the Google Mobile Ads SDK's AdListener under the short name its callers use.
package unnamed;

import com.google.android.gms.ads.AdListener;

public abstract class aje extends AdListener {
}
