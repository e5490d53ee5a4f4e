// Stand-in for the Google Mobile Ads banner sizes; g is the standard banner.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize();
}
