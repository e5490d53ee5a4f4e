/*
 * Lets the user pick the background for the call screen. A grid shows the bg_sc assets through
 * GalleryAdapter: position 0 opens the system image picker, and any other position saves that
 * asset as an image background and closes the screen. A picked image goes to Crop through
 * CallerData.contactUri, and a picked video's file path is stored as the video background. Choices
 * are written to the shared "AutoEarReceive" preferences ("current_pos", "img_url", "video_url",
 * "type") that Screen_Preview reads, and GalleryAdapter.selected mirrors the highlighted cell. A
 * banner ad is added and loaded on create and destroyed on destroy.
 */
package tools.app.autoearpickupcall.autoearpickupcallerid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import adapters.GalleryAdapter;
import tools.app.autoearpickupcall.R;
import tools.app.autoearpickupcall.AdUnitIds;

public class Select_Background extends Activity
{
	GridView backgroundGrid;
	ImageView backButton;
	TextView titleText;
	private AdView bannerAd;
	Typeface typeface;
	String[] backgroundFiles;
	GalleryAdapter adapter;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * Static, holding the content URI of the last picked video.
	 */
	public static Uri pickedVideoUri;
	/**
	 * Request codes that tell the picker and crop results apart in onActivityResult.
	 */
	int imageRequestCode = 111, videoRequestCode = 1111;
	int cropRequestCode = 222;
	

	/**
	 * Turns a content URI into a file path by querying the DATA column and reading the first row.
	 * It returns null when the resolver gives no cursor, and the finally block closes any cursor
	 * it does get.
	 */
	public String getFilePathFromUri(Uri uri)
	{
		Cursor cursor = getContentResolver().query(uri,
				new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);

		if (cursor == null) return null;

		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);

			cursor.moveToFirst();

			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Scales a 58-pixel back button designed for 1080x1920 on each axis and adds a
	 * 30-pixel-at-1080 left margin. At 720 px wide that gives a width of 38 and a margin of 20.
	 */
	void sizeBackButton() {
		int backButtonWidth = 58 * getResources().getDisplayMetrics().widthPixels / 1080;
		int backButtonHeight = 58 * getResources().getDisplayMetrics().heightPixels / 1920;

		RelativeLayout.LayoutParams backButtonLayout = new RelativeLayout.LayoutParams(backButtonWidth,
				backButtonHeight);
		backButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		backButtonLayout.setMargins(30 * getResources().getDisplayMetrics().widthPixels / 1080, 0, 0, 0);

		backButton.setLayoutParams(backButtonLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored entirely.
		if (resultCode == RESULT_OK)
		{

			if (requestCode == videoRequestCode)
			{

				pickedVideoUri = data.getData();

				CallerData.videoUrl = getFilePathFromUri(pickedVideoUri);
				// -1 stands for no selected grid cell, so the adapter highlights nothing while a
				// video is the background.
				editor.putInt("current_pos", -1);
				editor.putString("video_url", CallerData.videoUrl);
				editor.putString("type", "video");

				editor.commit();
				GalleryAdapter.selected = -1;
				adapter.notifyDataSetChanged();
			}
			
			if (requestCode == imageRequestCode) 
			{

				if (data != null) 
				{

					// The picked image URI reaches Crop through the static CallerData.contactUri,
					// not through the intent.
					CallerData.contactUri = data.getData();
					Intent i = new Intent(getApplicationContext(), Crop.class);
					startActivityForResult(i, cropRequestCode);

				}
			}


			if (requestCode == cropRequestCode) 
			{
				// After cropping, the grid selection is cleared in the same way as for a video.
				GalleryAdapter.selected = -1;
				adapter.notifyDataSetChanged();
			}

		}

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bg_list);

		typeface = Typeface.createFromAsset(getAssets(), "gothic.TTF");

		prefs = getSharedPreferences("AutoEarReceive", MODE_PRIVATE);
		editor = prefs.edit();

		backgroundGrid = findViewById(R.id.bg_grid);
		titleText = findViewById(R.id.title);
		backButton = findViewById(R.id.back);

		titleText.setTypeface(typeface);

		titleText.setTextSize(18);

		bannerAd = new com.facebook.ads.AdView(this, AdUnitIds.facebookBannerId,
				AdSize.BANNER_HEIGHT_50);

		// Add the ad view to your activity layout
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
		adContainer.addView(bannerAd);

		// Request an ad
		bannerAd.loadAd();

		// Restores the highlighted cell, defaulting to 1, the first cell after the picker entry at
		// 0.
		GalleryAdapter.selected = prefs.getInt("current_pos", 1);

		try
		{

			backgroundFiles = getResources().getAssets().list("bg_sc");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter = new GalleryAdapter(Select_Background.this, backgroundFiles);
		backgroundGrid.setAdapter(adapter);

		backgroundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
										final int position, long id)
				{

					// Position 0 is reserved for choosing an image from the gallery.
					if (position == 0) 
					{

						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI), imageRequestCode);

					}

					else 
					{
						String backgroundFolder = "bg_sc/";
						// The grid position indexes backgroundFiles directly, so position 3 saves
						// "bg_sc/" + backgroundFiles[3].
						String backgroundUrl = backgroundFolder + backgroundFiles[position];

						editor.putInt("current_pos", position);
						editor.putString("img_url", backgroundUrl);
						// Clearing the video path and setting the type to "image" makes
						// Screen_Preview show this image instead of an earlier video.
						editor.putString("video_url", "");
						editor.putString("type", "image");
						editor.commit();
						GalleryAdapter.selected = position;
						// Closes the picker as soon as the choice is saved.
						onBackPressed();
					}

					adapter.notifyDataSetChanged();

				}

			});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		sizeBackButton();
	}
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		if (bannerAd != null) 
		{
			// The banner is destroyed after super.onDestroy, once the view is no longer needed.
			bannerAd.destroy();
		}
		
	}
	
}
