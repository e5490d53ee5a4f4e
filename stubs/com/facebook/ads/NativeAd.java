// Stand-in for the Facebook Audience Network native ad: a blank ad, with no texts and no call to
// action.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    /**
     * Ignored here; the real one wires clicks and impressions.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView,
                                           List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
