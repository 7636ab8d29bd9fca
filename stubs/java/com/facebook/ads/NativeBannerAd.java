// Stand-in for Facebook Audience Network's NativeBannerAd, built for this app. There is no ad
// service: loadAd() posts onError("No fill") to the listener on the main thread (the listener set
// by then). The ad never loads, so its texts are null and view registration does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeBannerAd implements Ad {
    private NativeAdListener listener;

    /**
     * The context and the placement id are ignored.
     */
    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(this, new AdError("No fill"));
        });
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public void registerViewForInteraction(View adView, AdIconView icon, List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
