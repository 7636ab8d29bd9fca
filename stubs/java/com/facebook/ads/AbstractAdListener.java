// Stand-in for Facebook Audience Network's AbstractAdListener, built for this app: an interstitial
// listener whose callbacks do nothing unless overridden.
package com.facebook.ads;

/**
 * Only two of the library's callbacks exist here.
 */
public abstract class AbstractAdListener {
    public void onAdLoaded(Ad ad) {
    }

    public void onError(Ad ad, AdError error) {
    }
}
