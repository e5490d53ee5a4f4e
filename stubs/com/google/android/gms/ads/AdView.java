// Stand-in for the Google Mobile Ads banner view: an empty frame, since no ad is served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing here, unlike the real banner.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
