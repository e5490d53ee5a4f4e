/*
 * Runs the app's main screen. On create it loads a native ad into a placeholder, sets the static
 * active flag, starts the Always_On service, asks for notification-listener access and overlay
 * permission, and then binds two on/off rows to the "cs" and "ap" booleans in the shared
 * "AutoEarReceive" preferences. Each row click reads the stored value again, writes its inverse
 * with commit and swaps the toggle image, so the preference, not the field, decides the next
 * state. An interstitial is rebuilt on every resume and is shown, if it has loaded, when the
 * settings row opens Activity_Settings. Overlay permission is asked for again from
 * onActivityResult until it is granted.
 */
package tools.app.autoearpickupcall.autoearpickupcallerid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import tools.app.autoearpickupcall.R;
import tools.app.autoearpickupcall.AdUnitIds;
import tools.app.autoearpickupcall.callservice.Always_On;

public class MainActivity extends Activity
{
	ImageView csToggle, apToggle;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	boolean apEnabled, csEnabled;
	LinearLayout csRow, apRow, settingsRow;
	/**
	 * Static, so one value is shared by every instance; it is set true in onCreate and false only
	 * in onBackPressed.
	 */
	public static boolean active;
	/**
	 * Passed with the overlay settings intent and matched in onActivityResult to recheck the
	 * permission.
	 */
	public static int overlayRequestCode = 5469;


    /**
     * The native ad now on screen, kept so it can be destroyed when a newer ad arrives or the
     * activity is destroyed.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Replaced by loadInterstitial on each onResume, and null until the first resume.
     */
    private InterstitialAd interstitialAd;
	
    /**
     * Registers each asset view of the inflated layout with the ad view by id, fills the views
     * whose asset is present and hides those whose asset is null, then attaches the ad. Body, call
     * to action, price, store, rating and advertiser use INVISIBLE, so they keep their layout
     * space, while a missing icon uses GONE, so its space collapses.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }


        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }


        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }


        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
        // Video callbacks are attached only when the ad has video content, and onVideoEnd does
        // nothing beyond the base call.
        VideoController vc = nativeAd.getVideoController();
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();

                }
            });
        }
    }

    /**
     * Builds a loader for the native ad unit. On each load it destroys any earlier ad, inflates
     * R.layout.admob_native, fills it through populateNativeAdView and makes it the only child of
     * fl_adplaceholder. A failed load only shows a short toast with the error code.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, AdUnitIds.admobNativeId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // The earlier ad is destroyed before its reference is overwritten, so at most one
                // native ad is held at a time.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                

                nativeAd = ad;
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder);
                UnifiedNativeAdView adView =
                        (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.admob_native, null);
                populateNativeAdView(ad, adView);
                // Clearing the placeholder first keeps repeated loads from stacking ad views.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }

        });

        VideoOptions videoOptions = new VideoOptions.Builder().build();

        NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions);
        builder.withNativeAdOptions(adOptions.build());

        builder.withAdListener(new AdListener() {
        	
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Handle the failure by logging, altering the UI, and so on.
            	Toast.makeText(MainActivity.this, "Failed to load native ad: " + errorCode,
                        Toast.LENGTH_SHORT).show();
            }

        }).build().loadAd(new AdRequest.Builder().build());
    }

	/**
	 * Only on API 23 (M) and later, and only while overlay permission is missing, does it open the
	 * system overlay settings page for this package with overlayRequestCode. Below M, or once the
	 * permission is granted, it does nothing.
	 */
	public void requestOverlayPermission() {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				
				Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(i, overlayRequestCode);
				
			} 
		}
		
	}
	
	/*
	 * Checks if Notification access is allowed on the phone or not
	 */
	@SuppressLint("WrongConstant")
	void checkNotificationListener() {
		// The secure setting is a list of enabled listener components; a substring match on the
		// package name counts any of this app's listeners. A missing setting means none is
		// enabled.
		String notificationListeners = Settings.Secure
				.getString(getContentResolver(),
						"enabled_notification_listeners");
		boolean isEnabled = notificationListeners != null && notificationListeners.contains(getPackageName());

		// Check to see if the notification listener access has been
		// granted for this package.
		if (!isEnabled) {
			
			Toast t = Toast.makeText(getApplicationContext(), getString(R.string.receive_msg),
					Toast.LENGTH_SHORT);
			t.show();

			// Opens the system notification-listener settings by action string, right after the
			// toast from R.string.receive_msg.
			Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

    /**
     * Each call creates a new InterstitialAd, drops the reference to the old one and starts a
     * load. The listener only logs load failures and successes.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(AdUnitIds.admobInterstitialId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("TAG Admob", "The interstitial wasn't loaded yet :"+errorCode);
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                Log.e("TAG Admob", "The interstitial loaded.");
            }

            @Override
            public void onAdOpened() {
            }
        });
    }
    
    /**
     * Only a loaded ad is shown; otherwise the call logs and returns, so a tap made before loading
     * finishes shows no interstitial.
     */
    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
        	interstitialAd.show();
        } else {
            Log.e("TAG Admob", "The interstitial wasn't loaded yet.");
        }
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the overlay request is handled here. If the permission is still missing on API 23+,
		// the settings page opens again, so the user is asked each time they come back without
		// granting it.
		if (requestCode == overlayRequestCode) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					
					requestOverlayPermission();
				} 
			}

		}
		
		
	}

	
	

	@Override
	public void onBackPressed() {
		// Cleared before super, so the flag is already false when the activity finishes.
		active = false;		
		super.onBackPressed();
		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Called after setContentView because the loaded callback looks up fl_adplaceholder in
		// this layout.
		loadNativeAd();

		active = true;
		// Runs on every create. Calling startService for a service that is already running sends
		// it another start command and does not create a second instance.
		startService(new Intent(this, Always_On.class));
		// Every screen in this app opens the same "AutoEarReceive" file.
		prefs = getSharedPreferences("AutoEarReceive", MODE_PRIVATE);
		// One editor is shared by both toggle listeners, and each change is committed
		// synchronously.
		editor = this.prefs.edit();

		// Each check is wrapped on its own, so a failure in either stops neither the other nor the
		// toggles below from being set up.
		try {
			
			/*
			 * Checks if Notification access is allowed on the phone or not
			 */
			checkNotificationListener();
		} catch (Exception e) {
			Log.e("MainActivity", "Notification access check failed", e);
		}
		try {

			/*
			 * Checks if permission to draw overlay windows is allowed or not
			 * only in M+ devices
			 */
			requestOverlayPermission();

		} catch (Exception e) {
			Log.e("MainActivity", "Overlay permission request failed", e);
		}

		// Both settings default to true when never stored, here and in the click handlers, so on a
		// first run both toggles show on.
		csEnabled = prefs.getBoolean("cs", true);
		apEnabled = prefs.getBoolean("ap", true);

		csRow = findViewById(R.id.lay1);
		apRow = findViewById(R.id.lay2);
		settingsRow = findViewById(R.id.setting);

		csToggle = findViewById(R.id.cs);
		apToggle = findViewById(R.id.ap);

		if (csEnabled) {
			csToggle.setImageResource(R.drawable.toggle1_on);
		} else {
			csToggle.setImageResource(R.drawable.toggle1_off);
		}

		if (apEnabled) {
			apToggle.setImageResource(R.drawable.toggle1_on);
		} else {
			apToggle.setImageResource(R.drawable.toggle1_off);
		}

		csRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The listener reads the stored value again rather than using csEnabled. For
				// example, a stored true writes false and shows toggle1_off.
				csEnabled = prefs.getBoolean("cs", true);
				
				if (csEnabled) {

					editor.putBoolean("cs", false);
					editor.commit();
					csToggle.setImageResource(R.drawable.toggle1_off);
				} else {

					editor.putBoolean("cs", true);
					editor.commit();
					csToggle.setImageResource(R.drawable.toggle1_on);
				}

			}
		});

		apRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same read-then-invert pattern for "ap": a stored false writes true and shows
				// toggle1_on.
				apEnabled = prefs.getBoolean("ap", true);

				if (apEnabled) {

					editor.putBoolean("ap", false);
					editor.commit();
					apToggle.setImageResource(R.drawable.toggle1_off);
				} else {

					editor.putBoolean("ap", true);
					editor.commit();
					apToggle.setImageResource(R.drawable.toggle1_on);
				}
			}
		});

		settingsRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						Activity_Settings.class);
				startActivity(i);
                // Called right after starting Activity_Settings; if the interstitial has not
                // loaded yet, this only logs.
                showInterstitial();
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
        // A new interstitial is requested on every resume, including the first one after onCreate
        // and each return from settings.
        loadInterstitial();
	}

	@Override
	public void onDestroy() {
		// Frees the resources of the last loaded native ad before the activity goes.
		if (nativeAd != null) {
			nativeAd.destroy();
		}
		super.onDestroy();
	}

}
