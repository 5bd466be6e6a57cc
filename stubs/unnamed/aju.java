// Stand-in for the Google Mobile Ads SDK's NativeAdOptions (short name aju, its Builder aju.a),
// written from its callers.
package unnamed;

public class aju {
    public static class a {
        public aju a() {
            return new aju();
        }
    }
}
