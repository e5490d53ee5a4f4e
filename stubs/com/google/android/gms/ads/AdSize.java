// Stand-in for the Google Mobile Ads banner sizes; a smart banner fills the screen's width.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
