// Stand-in for the Facebook Audience Network SDK's Ad interface (short name a), written from its
// callers.
package com.facebook.ads;

public interface a {
}
