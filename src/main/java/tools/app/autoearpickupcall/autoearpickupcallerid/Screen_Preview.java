/*
 * Shows a mock incoming-call screen built from the saved theme. It reads the theme index, video
 * path, image path and background type from the shared "AutoEarReceive" preferences, loads the
 * accept and decline button images from asset folders, plays the default ringtone on a loop and
 * shakes the accept button. The background image comes either from the bg_sc assets or from a URI.
 * Video playback follows the SurfaceView's lifecycle: surfaceCreated builds a muted, looping
 * player from CallerData.videoUrl and resizes the view to fit, and surfaceDestroyed releases it.
 * The ringtone pauses and resumes with the activity, and both players are released in onDestroy.
 */
package tools.app.autoearpickupcall.autoearpickupcallerid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import tools.app.autoearpickupcall.R;

public class Screen_Preview extends Activity implements SurfaceHolder.Callback
{
	ImageView acceptButton, declineButton, callerPhoto, bgImage;
	TextView callerName, callerNumber;
	private MediaPlayer videoPlayer;
	private MediaPlayer ringtonePlayer;
	private SurfaceHolder surfaceHolder;
	SharedPreferences prefs;
	SurfaceView videoView;
	Animation shakeAnimation;
	Typeface typeface;
	String [] acceptFiles, declineFiles;
	int themePos;
	String videoUrl, imageUrl, mediaType;
	int fitWidth, fitHeight;
	
	/**
	 * Scales a 200-pixel button designed for a 1080x1920 screen to the current display, each axis
	 * on its own. On 720x1280 both sides become 200*720/1080 = 133 and 200*1280/1920 = 133. Both
	 * buttons share one params object and are centred in their parents.
	 */
	void sizeButtons() {
		int buttonWidthAccept = 200 * getResources().getDisplayMetrics().widthPixels / 1080;
		int buttonHeightAccept = 200 * getResources().getDisplayMetrics().heightPixels / 1920;
		
		RelativeLayout.LayoutParams acceptLayout = new RelativeLayout.LayoutParams(buttonWidthAccept,
				buttonHeightAccept);
		acceptLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		acceptButton.setLayoutParams(acceptLayout);
		declineButton.setLayoutParams(acceptLayout);
	}
	
	
	/**
	 * Fits a w x h video inside the screen while keeping its aspect ratio, and stores the result
	 * in fitWidth and fitHeight. Landscape or square video first takes the full screen width; if
	 * the scaled height would pass the screen height, the width shrinks instead. Portrait video
	 * mirrors this, starting from full height. Example: on a 1080x1920 screen a 1920x1080 video
	 * gives a height of 1080*1080/1920 = 607 (integer division), which fits, so the result is
	 * 1080x607.
	 */
	public void fitVideoSize(int w, int h){
		int sizeX, sizeY;			
		sizeX = getResources().getDisplayMetrics().widthPixels;
		sizeY = getResources().getDisplayMetrics().heightPixels;

		if(w >= h) {
			if((h * sizeX / w) > sizeY) {
				sizeX = sizeX * sizeY / (h * sizeX / w);
			}
			else {
				sizeY = h * sizeX / w;
			}
		}else {
			if((w * sizeY / h) > sizeX) {
				sizeY = sizeY * sizeX / (w * sizeY / h);
			}
			else {
				sizeX = w * sizeY / h;
			}
		}
		fitHeight = sizeY;
		fitWidth = sizeX;
	}
	
	@Override
	public void onBackPressed() {
		
		// videoPlayer is created only in surfaceCreated, so it is null if back comes first.
		if(videoPlayer!=null) {
			videoPlayer.reset();
		}
		
		if(ringtonePlayer!=null) {
			ringtonePlayer.reset();
		}
		
		super.onBackPressed();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inscreen);

		typeface = Typeface.createFromAsset(getAssets(), "gothic.TTF");
		callerPhoto = findViewById(R.id.c_img);
		declineButton = findViewById(R.id.c_decline);
		acceptButton = findViewById(R.id.c_accept);

		bgImage = findViewById(R.id.bg_img);
		callerNumber = findViewById(R.id.c_num);
		callerName = findViewById(R.id.c_name);

		callerNumber.setText(getResources().getString(R.string.num));
		callerName.setText(getResources().getString(R.string.screen_name));

		callerNumber.setTypeface(typeface);
		callerName.setTypeface(typeface);

		callerNumber.setTextSize(18);
		callerName.setTextSize(18);

		callerNumber.setShadowLayer(5, 5, 5, Color.BLACK);
		callerName.setShadowLayer(5, 5, 5, Color.BLACK);

		callerPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.vk));

		int photoSize;
		// A square photo of 250 px on a 1080-wide screen, scaled by width only, so 720 px wide
		// gives 166.
		photoSize = getResources().getDisplayMetrics().widthPixels*250/1080;

		RelativeLayout.LayoutParams photoLayout = new RelativeLayout.LayoutParams(photoSize, photoSize);
		photoLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		callerPhoto.setLayoutParams(photoLayout);


		prefs = getSharedPreferences("AutoEarReceive", MODE_PRIVATE);
		prefs.edit();
		Uri alert = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(),
				RingtoneManager.TYPE_RINGTONE);

		// Defaults when nothing is saved: theme 0, no video, the bundled bg_sc/bg01.webp image and
		// type "image".
		themePos = prefs.getInt("theme_pos", 0);
		videoUrl = prefs.getString("video_url", "");
		imageUrl = prefs.getString("img_url", "bg_sc/bg01.webp");
		mediaType = prefs.getString("type", "image");

		// A saved video path replaces CallerData.videoUrl. An empty one leaves the static value as
		// it was, and surfaceCreated plays whatever it holds.
		if(videoUrl.equals("") == false) {
			CallerData.videoUrl = videoUrl;	
		}
		
		// The image view is made visible only for type "image"; for any other type its visibility
		// stays as the layout sets it.
		if(mediaType.equals("image")) {
			bgImage.setVisibility(View.VISIBLE);
		}

		
		
		// Paths containing "bg_sc/" are opened as bundled assets through AssetManager; any other
		// path is parsed as a URI.
		if(imageUrl.contains("bg_sc/")) {
			try 
			{
				InputStream bgStream = getAssets().open(imageUrl);
				bgImage.setImageDrawable(Drawable.createFromStream(bgStream, null));
				bgStream.close();
				
			} catch (IOException e1){
				e1.printStackTrace();
			}
			
		}
		else {
			bgImage.setImageURI(Uri.parse(imageUrl));
		}

		try
		{
			// themePos indexes both folder listings, so accept and decline images are paired by
			// their position in each listing. An index past either listing throws, the exception
			// is caught, and the layout's own images stay.
			acceptFiles = getAssets().list("accept");
			declineFiles = getAssets().list("decline");

			InputStream acceptStream = getAssets().open("accept/" +  acceptFiles[themePos]);
			acceptButton.setImageDrawable(Drawable.createFromStream(acceptStream, null));
			acceptStream.close();

			InputStream declineStream = getAssets().open("decline/" +  declineFiles[themePos]);
			declineButton.setImageDrawable(Drawable.createFromStream(declineStream, null));
			declineStream.close();


		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try {

			ringtonePlayer = new MediaPlayer();
			// Plays the device's default ringtone URI. prepare runs synchronously, before looping
			// playback starts.
			ringtonePlayer.setDataSource(this, alert);
			
			ringtonePlayer.prepare();
			ringtonePlayer.setLooping(true);
			ringtonePlayer.start();
			

		} catch (Exception e) {
			
			e.toString();
			
		}

		shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

		// The shake animation is started once, on the accept button only.
		acceptButton.startAnimation(shakeAnimation);
		
		videoView = findViewById(R.id.bg_video);
	
		surfaceHolder = videoView.getHolder();
		surfaceHolder.setFixedSize(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);

		// Registering the callback makes surfaceCreated start the video once the surface exists.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		sizeButtons();
	}

	@Override
	protected void onPause() {
		if(null != ringtonePlayer) {
			ringtonePlayer.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Back only resets the players; they are freed once the screen goes, however it goes.
		if(videoPlayer!=null) {
			videoPlayer.release();
		}
		if(ringtonePlayer!=null) {
			ringtonePlayer.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if(null != ringtonePlayer) {
			ringtonePlayer.start();
		}
		super.onResume();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{

		// A new player is built for each surface and muted, so only the ringtone is heard.
		videoPlayer = new MediaPlayer();
		videoPlayer.setDisplay(holder);

		try 
		{

			videoPlayer.setDataSource(this, Uri.parse(CallerData.videoUrl));
			videoPlayer.prepare();
			videoPlayer.setLooping(true);
			videoPlayer.setVolume(0, 0);
			videoPlayer.start();

			// Only landscape or square videos are resized with fitVideoSize and centred; portrait
			// videos keep the size the layout gives them.
			if(this.videoPlayer.getVideoWidth() > this.videoPlayer.getVideoHeight() 
					|| this.videoPlayer.getVideoWidth() == this.videoPlayer.getVideoHeight())
			{
				fitVideoSize(videoPlayer.getVideoWidth(), this.videoPlayer.getVideoHeight());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(fitWidth, fitHeight);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				videoView.setLayoutParams(lp);
			}

		} catch (Exception e)
		{
			e.toString();		
		}


	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// surfaceCreated builds a new player for the next surface, so this one is freed.
		videoPlayer.release();
		videoPlayer = null;
	}

}
