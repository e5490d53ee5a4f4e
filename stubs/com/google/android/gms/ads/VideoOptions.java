// Stand-in for the Google Mobile Ads video options; they carry nothing here.
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
