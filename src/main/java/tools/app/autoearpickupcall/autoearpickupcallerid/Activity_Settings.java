/*
 * Runs a settings screen that flips one stored flag, opens three other screens and shows
 * full-screen ads when those screens are opened. onCreate asks for missing runtime permissions on
 * API 23 and up, starts a native ad load and wires the click handlers. onResume replaces both
 * interstitials each time, so a show call only finds an ad that finished loading since the latest
 * resume. The flag lives in the "AutoEarReceive" preferences under "bf", which every read here
 * defaults to true. onRequestPermissionsResult closes the screen if any of four permissions is
 * still denied, and onDestroy releases the Facebook ad objects.
 */
package tools.app.autoearpickupcall.autoearpickupcallerid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tools.app.autoearpickupcall.R;
import tools.app.autoearpickupcall.AdUnitIds;

public class Activity_Settings extends Activity
{
	LinearLayout themeRow, previewRow, flashRow, backgroundRow;
	ImageView flashToggle, backButton;
	Typeface titleTypeface, bodyTypeface;
	TextView titleLabel, flashLabel, backgroundLabel, themeLabel, previewLabel;

	/**
	 * One editor is created in onCreate and reused for every toggle; each change is committed on
	 * the spot.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	boolean flashEnabled;
	private NativeAd nativeAd;
	private NativeAdLayout nativeAdLayout;
	private LinearLayout nativeAdView;
	
	private InterstitialAd interstitialAd;
	private com.google.android.gms.ads.InterstitialAd adMobInterstitial;

	/**
	 * Builds the native ad view inside R.id.native_ad_container once the ad has loaded; it is
	 * called only from the load listener.
	 */
	private void populateNativeAd(NativeAd nativeAd) {
		// Any earlier view binding is dropped before the views below are registered again.
		nativeAd.unregisterView();

		nativeAdLayout = (NativeAdLayout) findViewById(R.id.native_ad_container);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflating with attachToRoot false and then calling addView puts the ad layout inside the
		// container exactly once per call.
		nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdLayout, false);
		nativeAdLayout.addView(nativeAdView);

		LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
		AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
		// The container is cleared first so repeated calls leave one options view in it, not a
		// stack of them.
		adChoicesContainer.removeAllViews();
		adChoicesContainer.addView(adOptionsView, 0);

		MediaView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
		MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
		TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
		TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
		TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
		Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

		nativeAdTitle.setText(nativeAd.getAdvertiserName());
		nativeAdBody.setText(nativeAd.getAdBodyText());
		nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
		// INVISIBLE, not GONE, keeps the button's space in the layout when the ad has no call to
		// action.
		nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

		// Only the title and the call-to-action button are registered as click targets; the body,
		// social text and media are not.
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdCallToAction);

		nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
	}
	
	/**
	 * Adds the permission to the list when it is missing on API 23+. It returns false only when
	 * the permission is missing and the system says no rationale should be shown, which is also
	 * the case before the first request. A granted permission or an older API level returns true.
	 */
	private boolean collectUngrantedPermission(List<String> permissions, String permission) {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
	&& checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
	permissions.add(permission);
	if (!shouldShowRequestPermissionRationale(permission)) {
	return false;
	}
	}
	return true;
	}
	
	/**
	 * Checks four permissions and makes a single system request, with request code 111, for all of
	 * those that are not granted.
	 */
	private void requestStoragePermissions() {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	List<String> requestedPerms = new ArrayList<>();
	List<String> unGrantedPemissions = new ArrayList<>();
	if (!collectUngrantedPermission(
	unGrantedPemissions, "android.permission.READ_EXTERNAL_STORAGE")) {
	requestedPerms.add("Read Storage");
	}
	if (!collectUngrantedPermission(
	unGrantedPemissions, "android.permission.WRITE_EXTERNAL_STORAGE")) {
	requestedPerms.add("Write Storage");
	}
	if (!collectUngrantedPermission(
	unGrantedPemissions, "android.permission.READ_CONTACTS")) {
	requestedPerms.add("Read Contacts");
	}
	if (!collectUngrantedPermission(
	unGrantedPemissions, "android.permission.CALL_PHONE")) {
	requestedPerms.add("Write Contacts");
	}
	// With nothing missing, no dialog appears and onRequestPermissionsResult is not called.
	if (unGrantedPemissions.size() > 0) {
	requestPermissions(
	unGrantedPemissions.toArray(new String[unGrantedPemissions.size()]),
	111);
	}
	}
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	// Results for any other request code are passed to the base class.
	if (requestCode != 111) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	return;
	}

	// Every entry starts at 0, the value of PERMISSION_GRANTED, so a permission that was not part
	// of this request counts as granted. For example, if only CALL_PHONE was asked for and
	// refused, the map holds 0, 0, 0 and -1, and the check below fails.
	Map<String, Integer> PermMap = new HashMap<>();
	PermMap.put("android.permission.WRITE_EXTERNAL_STORAGE", 0);
	PermMap.put("android.permission.READ_EXTERNAL_STORAGE", 0);
	PermMap.put("android.permission.READ_CONTACTS", 0);
	PermMap.put("android.permission.CALL_PHONE", 0);

	// permissions and grantResults are parallel arrays of the same length, so index i matches in
	// both.
	for (int i = 0; i < permissions.length; i++) {
	PermMap.put(permissions[i], grantResults[i]);
	}

	// A single denied permission out of the four is enough to show the message and close the
	// screen.
	if (PermMap.get("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
	|| PermMap.get("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
	|| PermMap.get("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED
	|| PermMap.get("android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
	Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
	finish();
	}
	}
	}

	private void loadNativeAd() {

		// A new native ad object replaces the field on each call; onCreate is the only caller.
		nativeAd = new NativeAd(Activity_Settings.this, AdUnitIds.FACEBOOK_NATIVE_ID);
		NativeAdListener nativeAdListener = new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError adError) {

			}

			@Override
			public void onAdLoaded(Ad ad) {

				// A callback for an ad that is no longer the one held in the field is ignored, so
				// only the current ad gets drawn.
				if (nativeAd == null || nativeAd != ad) {

					return;
				}

				populateNativeAd(nativeAd);
			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		};


		// The load is asynchronous. The view is filled in only through onAdLoaded, and the empty
		// onError leaves the container blank when loading fails.
		nativeAd.loadAd(
				nativeAd.buildLoadAdConfig()
						.withAdListener(nativeAdListener)
						.build());
	}
		
		
	/**
	 * Shows the Facebook interstitial only if it exists, has finished loading and has not been
	 * invalidated; otherwise it does nothing and logs nothing.
	 */
	private void showFacebookInterstitial() {
		
		if (interstitialAd == null
		
		|| !interstitialAd.isAdLoaded() || interstitialAd.isAdInvalidated()) {
		
		return;
		}
		
		interstitialAd.show();
		}

		/**
		 * Builds a new AdMob interstitial on every resume and starts loading it. The listener only
		 * writes log lines.
		 */
		public void loadAdMobInterstitial() {

			adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
			adMobInterstitial.setAdUnitId(AdUnitIds.ADMOB_INTERSTITIAL_ID);
			adMobInterstitial.loadAd(new AdRequest.Builder().build());
			adMobInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.e("TAG Admob", "The interstitial loaded.");
				}

				@Override
				public void onAdFailedToLoad(int i) {
					Log.e("TAG Admob", "The interstitial wasn't loaded yet :" + i);
				}

				@Override
				public void onAdLeftApplication() {

				}

				@Override
				public void onAdClosed() {

				}

				@Override
				public void onAdOpened() {
					
				}
			});

		}

		public void loadFacebookInterstitial() {

			// The interstitial from the previous resume is destroyed before it is replaced.
			if (interstitialAd != null) {
				interstitialAd.destroy();
			}
			// All listener callbacks below are empty, so readiness is only known by polling
			// isAdLoaded in showFacebookInterstitial.
			interstitialAd = new InterstitialAd(this, AdUnitIds.FACEBOOK_INTERSTITIAL_ID);
			InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad) {

				}

				@Override
				public void onInterstitialDismissed(Ad ad) {

				}

				@Override
				public void onError(Ad ad, AdError adError) {

				}

				@Override
				public void onAdLoaded(Ad ad) {

				}

				@Override
				public void onAdClicked(Ad ad) {

				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}
			};

			interstitialAd.loadAd(
					interstitialAd.buildLoadAdConfig()
							.withAdListener(interstitialAdListener)
							.build());
		}

		public void showAdMobInterstitial() {
			// The isLoaded() check guards show(); if no ad has loaded yet, the ad is skipped and only a log
			// line is written.
			if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
				adMobInterstitial.show();
			} else {
				Log.e("TAG Admob", "The interstitial wasn't loaded yet.");
			}
		}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		// The same API 23 check is repeated inside requestStoragePermissions, so that call does
		// nothing on older devices.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
		requestStoragePermissions();
			}
			
		loadNativeAd();
				titleTypeface = Typeface.createFromAsset(getAssets(), "gothic.TTF");
		bodyTypeface = Typeface.createFromAsset(getAssets(), "gothic.TTF");

		prefs = this.getSharedPreferences("AutoEarReceive", Context.MODE_PRIVATE); 
		prefsEditor = prefs.edit();

		// The icon is set from the stored value; with no stored value the flag reads as on.
		flashEnabled = prefs.getBoolean("bf", true);

		flashRow = (LinearLayout) findViewById(R.id.lay1);
		backgroundRow = (LinearLayout) findViewById(R.id.lay2);
		themeRow = (LinearLayout) findViewById(R.id.lay3);
		previewRow = (LinearLayout) findViewById(R.id.lay4);

		flashToggle = (ImageView) findViewById(R.id.bf);
		backButton = (ImageView) findViewById(R.id.back);
		ImageView background = (ImageView) findViewById(R.id.icon1);
		ImageView theme = (ImageView) findViewById(R.id.icon2);
		ImageView preview = (ImageView) findViewById(R.id.icon3);
		
		titleLabel = (TextView) findViewById(R.id.title);
		flashLabel = (TextView) findViewById(R.id.flash);
		backgroundLabel = (TextView) findViewById(R.id.sel_bg);
		themeLabel = (TextView) findViewById(R.id.theme);
		previewLabel = (TextView) findViewById(R.id.preview);

		titleLabel.setTypeface(titleTypeface);
		flashLabel.setTypeface(bodyTypeface);
		backgroundLabel.setTypeface(bodyTypeface);
		themeLabel.setTypeface(bodyTypeface);
		previewLabel.setTypeface(bodyTypeface);

		titleLabel.setTextSize(20);
		flashLabel.setTextSize(16);
		backgroundLabel.setTextSize(16);
		themeLabel.setTextSize(16);
		previewLabel.setTextSize(16);
		
		if(flashEnabled)
			flashToggle.setImageResource(R.drawable.toggle1_on);
		else
			flashToggle.setImageResource(R.drawable.toggle1_off);
			
		// Each tap reads the current value back from preferences instead of trusting the field,
		// flips it, commits it and swaps the icon.
		flashRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				flashEnabled = prefs.getBoolean("bf", true);
				if(flashEnabled)
				{	
					prefsEditor.putBoolean("bf", false);
					// commit() writes synchronously, so the new value is stored before the icon
					// changes.
					prefsEditor.commit();
					flashToggle.setImageResource(R.drawable.toggle1_off);
				}  
				else
				{	
					prefsEditor.putBoolean("bf", true);
					prefsEditor.commit();
					flashToggle.setImageResource(R.drawable.toggle1_on);
				}
			}
		});
			
		backgroundRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The interstitial call comes right after the next screen is launched; if no ad is
				// ready, only that screen appears.
				startActivity(new Intent(getApplicationContext(), Select_Background.class));
				showFacebookInterstitial();			
			}
		});

		themeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getApplicationContext(), Theme_List.class));
				showAdMobInterstitial();
			}
		});

		previewRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getApplicationContext(), Screen_Preview.class));
				showFacebookInterstitial();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

	}	
	
	@Override
    protected void onDestroy() {
        // The Facebook ads are destroyed here; the AdMob interstitial has nothing to release.
        if (interstitialAd != null) {
        interstitialAd.destroy();
        
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

@Override
protected void onResume() {
super.onResume();
		// Both loads run on every resume, including the first one after onCreate.
		loadAdMobInterstitial();
		loadFacebookInterstitial();
    }
}
