// Stand-in for the Google Mobile Ads listener (callbacks under the SDK's shortened names: d() is
// "loaded"). No ads are served here.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }
}
