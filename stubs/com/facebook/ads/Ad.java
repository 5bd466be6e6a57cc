// Stand-in for the Facebook Audience Network SDK's Ad interface, written from its callers.
package com.facebook.ads;

public interface Ad {
}
