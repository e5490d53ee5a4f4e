// Stand-in for the Google Mobile Ads listener. No ads are served here.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
