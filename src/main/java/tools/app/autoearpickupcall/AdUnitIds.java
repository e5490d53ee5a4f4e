package tools.app.autoearpickupcall;

/**
 * Ad unit ids read by the screens; these are the ad networks' published test ids.
 */
public class AdUnitIds {
    public static final String admobNativeId = "ca-app-pub-3940256099942544/2247696110";
    public static final String admobInterstitialId = "ca-app-pub-3940256099942544/1033173712";
    /**
     * This is an alias of admobInterstitialId, so both names always hold the same id.
     */
    public static final String ADMOB_INTERSTITIAL_ID = admobInterstitialId;
    public static final String bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
    /**
     * All three Facebook constants hold one identical string.
     */
    public static final String FACEBOOK_NATIVE_ID = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_INTERSTITIAL_ID = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
    public static final String facebookBannerId = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
}
