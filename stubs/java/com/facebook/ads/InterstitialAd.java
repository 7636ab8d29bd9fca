// Stand-in for Facebook Audience Network's InterstitialAd, built for this app. There is no ad
// service: loadAd() posts onError("No fill") to the listener on the main thread (the listener set
// by then), and nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private AbstractAdListener listener;

    /**
     * Both arguments are ignored.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(this, new AdError("No fill"));
        });
    }

    /** Never shows anything: returns false. */
    public boolean show() {
        return false;
    }
}
