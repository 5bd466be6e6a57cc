// Stand-in for blankj's utilcode Utils (not served for the support library), written from its
// one caller: VideoApplication hands it the application at start.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {

    private static Application application;

    private Utils() {
    }

    public static void init(Application app) {
        application = app;
    }
}
