// Stand-in for the Google Mobile Ads native ad (asset getters under the SDK's shortened names).
// The ad is blank: every asset is null and it has no video.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {
    private final VideoController videoController = new VideoController();

    /** Destroys the ad. */
    public void a() {
    }

    /** Advertiser. */
    public String b() {
        return null;
    }

    /** Body. */
    public String c() {
        return null;
    }

    /** Call to action. */
    public String d() {
        return null;
    }

    /** Headline. */
    public String e() {
        return null;
    }

    /** Icon. */
    public Image f() {
        return null;
    }

    /** Price. */
    public String h() {
        return null;
    }

    /** Star rating. */
    public Double i() {
        return null;
    }

    /** Store. */
    public String j() {
        return null;
    }

    public VideoController k() {
        return videoController;
    }

    public static abstract class Image {
        public abstract Drawable a();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
