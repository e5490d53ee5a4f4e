// Stand-in for the Google Mobile Ads interstitial: loading marks it loaded at once and tells the
// listener; showing draws nothing, since no ad is served here.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Calls back synchronously here; the real load is asynchronous.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
    }
}
