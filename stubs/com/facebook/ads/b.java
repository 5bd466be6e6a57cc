// Stand-in for the Facebook Audience Network SDK's AdError (short name b), written from its
// callers: a() is the code, b() the message.
package com.facebook.ads;

public class b {
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int code;
    private final String message;

    public b(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
