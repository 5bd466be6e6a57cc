// Stand-in for the Facebook Audience Network SDK's AdSize (short name e), written from its
// callers: c is BANNER_HEIGHT_50.
package com.facebook.ads;

public class e {
    public static final e c = new e(-1, 50);

    private final int width;
    private final int height;

    public e(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
