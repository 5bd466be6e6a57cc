// Stand-in for the Google Mobile Ads SDK's AdListener, written from its callers (short names as
// they use them): a() loaded, a(int) failed to load, b() opened, c() closed, e() impression,
// f() clicked. Every callback does nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void e() {
    }

    public void f() {
    }
}
