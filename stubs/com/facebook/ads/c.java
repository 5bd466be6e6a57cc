// Stand-in for the Facebook Audience Network SDK's AdListener (short name c), written from its
// callers: a(ad) loaded, a(ad, error) error, b(ad) clicked, c(ad) impression logged.
package com.facebook.ads;

public interface c {
    void a(a ad);

    void a(a ad, b error);

    void b(a ad);

    void c(a ad);
}
