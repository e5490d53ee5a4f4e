// Stand-in for the Google Mobile Ads video controller; the blank ads here have no video.
package com.google.android.gms.ads;

public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }

    /**
     * Callbacks are ignored here.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public static abstract class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
