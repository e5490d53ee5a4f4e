// Stand-in for the Facebook Audience Network banner view: an empty frame, since no ad is served
// here.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
