// Stand-in for Facebook Audience Network's Ad, built for this app: what ad listeners are told about.
package com.facebook.ads;

/**
 * Declares no methods, unlike the library's Ad.
 */
public interface Ad {
}
