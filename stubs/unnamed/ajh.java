// Stand-in for the Google Mobile Ads SDK's AdSize (short name ajh), written from its callers:
// a is BANNER (320 x 50).
package unnamed;

public class ajh {
    public static final ajh a = new ajh(320, 50);

    private final int width;
    private final int height;

    public ajh(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
