// Stand-in for the Google Mobile Ads SDK's AdRequest (short name ajg, its Builder ajg.a), written
// from its callers: new ajg.a().a() builds an empty request.
package unnamed;

public class ajg {
    public static class a {
        public ajg a() {
            return new ajg();
        }
    }
}
