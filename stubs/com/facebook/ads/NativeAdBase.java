// Stand-in for the Facebook Audience Network native ad base: with no ad network, loading tells
// the listener at once that this blank ad loaded.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    public AdLoadConfig.Builder buildLoadAdConfig() {
        return new AdLoadConfig.Builder();
    }

    /**
     * Synchronous here; real loads are asynchronous.
     */
    public void loadAd(AdLoadConfig config) {
        if (config.listener != null) {
            config.listener.onAdLoaded(this);
        }
    }

    public void destroy() {
    }
}
