// Stand-in for the Facebook Audience Network interstitial: loading marks it loaded at once and
// tells the listener; showing draws nothing, since no ad is served here.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public AdLoadConfig.Builder buildLoadAdConfig() {
        return new AdLoadConfig.Builder();
    }

    /**
     * Calls back synchronously here; the real load is asynchronous.
     */
    public void loadAd(AdLoadConfig config) {
        loaded = true;
        if (config.listener != null) {
            config.listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}
