// Stand-in for the Facebook Audience Network media view: an empty frame, since the ads here are
// blank.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
