// Stand-in for the Google Mobile Ads native ad. The ad is blank: every asset is null and it has no video.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

/**
 * A blank native ad whose asset getters all return null; destroy() releases nothing here, whereas
 * the real ad frees its resources.
 */
public class UnifiedNativeAd {
    private final VideoController videoController = new VideoController();

    public void destroy() {
    }

    public String getAdvertiser() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getHeadline() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public static abstract class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
