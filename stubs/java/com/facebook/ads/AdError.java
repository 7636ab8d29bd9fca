// Stand-in for Facebook Audience Network's AdError, built for this app: why an ad did not load.
package com.facebook.ads;

public class AdError {
    /**
     * The message is dropped, whereas the library's AdError keeps it.
     */
    public AdError(String message) {
    }
}
