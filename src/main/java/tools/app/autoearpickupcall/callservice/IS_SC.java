/*
 * Shows a full-screen incoming-call overlay window over the lock screen, filled with the caller's
 * name, number and circular photo from the shared CallerData fields, themed accept and decline
 * buttons, and an image or looping muted video background. onCreate builds and adds the window,
 * raises screen brightness, and registers a proximity listener and a call-state listener. Accept
 * sends a headset-hook media-button press: through the telecom media session on Lollipop and
 * later, or as ordered broadcasts before that. Decline ends the call through reflection, and both
 * buttons then stop the service. A near proximity reading clicks accept when auto-answer is on,
 * and the call going idle clicks decline, while onDestroy undoes the listeners, player, camera and
 * window.
 */
package tools.app.autoearpickupcall.callservice;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import tools.app.autoearpickupcall.R;
import tools.app.autoearpickupcall.autoearpickupcallerid.CallerData;
import tools.app.autoearpickupcall.broadcast.NotificationReceiver;
import tools.app.autoearpickupcall.broadcast.ServiceDemo;

/**
 * Implements SurfaceHolder.Callback so the background SurfaceView drives player creation and
 * release, and SensorEventListener for proximity auto-answer.
 */
public class IS_SC extends Service implements SurfaceHolder.Callback, SensorEventListener {

    TextView numberText, nameText;
    Animation shakeAnimation;
    ImageView bgImage, callerPhoto, acceptButton, declineButton;
    SurfaceView bgVideo;
    /**
     * Asset names listed from the accept and decline folders; the same themePos index picks one
     * file from each, so a theme is the pair at matching positions.
     */
    String[] acceptFiles;
    String[] declineFiles;
    String imageUrl;
    String mediaType;
    String videoUrl;
    View rootView;

    Typeface fontTypeface;
    SharedPreferences prefs;
    /**
     * themePos comes from the theme_pos preference; layoutHeight and layoutWidth hold the last
     * result of computeLayoutSize, read right after it in surfaceCreated.
     */
    int themePos, layoutHeight, layoutWidth;

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;

    private Sensor proximitySensor;
    private SensorManager sensorManager;

    /**
     * Read from the ap preference, defaulting to true; when false the proximity listener stays
     * registered but never clicks accept.
     */
    boolean autoAnswerEnabled;
    PhoneStateListener callStateListener;

    /**
     * Inner (non-static) class, so it reaches declineButton through the enclosing service rather
     * than through the constructor argument.
     */
    class CallStateListener extends PhoneStateListener {
        CallStateListener(IS_SC callScreenService) {
        }

        /**
         * An idle state means the call ended elsewhere, so it still runs the decline path and
         * stops this service.
         */
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                declineButton.performClick();
            }
            super.onCallStateChanged(state, phoneNumber);
        }
    }

    /**
     * Run on its own thread by the accept click from Lollipop up to before O. getActiveSessions
     * throws SecurityException unless the ServiceDemo component is an enabled notification
     * listener; that case is swallowed, so no key is sent. Only the first session owned by the
     * telecom package receives the event.
     */
    class MediaAnswerCallTask implements Runnable {
        final IS_SC callScreen;

        MediaAnswerCallTask(IS_SC callScreenService) {
            this.callScreen = callScreenService;
        }

        public void run() {
            try {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) this.callScreen.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
                for (MediaController controller : mediaSessionManager.getActiveSessions(new ComponentName(this.callScreen.getApplicationContext(), ServiceDemo.class))) {
                    if ("com.android.server.telecom".equals(controller.getPackageName())) {
                        // Sends only a key-up of HEADSETHOOK to the telecom session.
                        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        return;
                    }
                }
            } catch (SecurityException unused) {
            }
        }
    }

    /**
     * Used by the accept click from O onward, with the same session lookup and SecurityException
     * handling as MediaAnswerCallTask.
     */
    class MediaEndCallTask implements Runnable {
        final IS_SC callScreen;

        MediaEndCallTask(IS_SC callScreenService) {
            this.callScreen = callScreenService;
        }

        public void run() {
            try {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) this.callScreen.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
                for (MediaController controller : mediaSessionManager.getActiveSessions(new ComponentName(this.callScreen.getApplicationContext(), ServiceDemo.class))) {
                    if ("com.android.server.telecom".equals(controller.getPackageName())) {
                        // Down then up forms one complete button press.
                        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        return;
                    }
                }
            } catch (SecurityException unused) {
            }
        }
    }

    /**
     * Masks a bitmap to a disc: the circle is drawn first, then SRC_IN keeps source pixels only
     * where the circle already covers the canvas. Radius uses the width, so a 200x300 photo gives
     * a disc of radius 100 centred at (100,150), and the strips above y=50 and below y=250 are cut
     * away. A null bitmap throws at getWidth.
     */
    public Bitmap toCircle(Bitmap bitmap) {
        Bitmap circle = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clears to fully transparent so everything outside the circle stays transparent after the
        // SRC_IN draw.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return circle;
    }

    /**
     * Finds the hidden getITelephony method on TelephonyManager, makes it accessible, and calls
     * endCall on the object it returns. Any failure along the way, such as a missing method or
     * denied access, is only printed, so callers carry on.
     */
    void endCall() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Method getITelephony = Class.forName(telephonyManager.getClass().getName()).getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephony = getITelephony.invoke(telephonyManager);
            Method endCall = Class.forName(telephony.getClass().getName()).getDeclaredMethod("endCall");
            endCall.invoke(telephony);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the video's aspect ratio inside the display and stores the size in layoutWidth and
     * layoutHeight. On a 1080x1920 screen a 1920x1080 video gives scaledHeight = 1080*1080/1920 =
     * 607, which fits, so the result is 1080x607. On a 1920x1080 screen a 1440x1080 video gives
     * scaledHeight 1440, too tall, so width becomes 1920*1080/1440 = 1440 and height stays 1080. A
     * zero dimension throws ArithmeticException, which surfaceCreated catches.
     */
    public void computeLayoutSize(int videoWidth, int videoHeight) {
        Resources resources = getResources();
        int width = resources.getDisplayMetrics().widthPixels;
        int height = resources.getDisplayMetrics().heightPixels;
        if (videoWidth >= videoHeight) {
            int scaledHeight = (videoHeight * width) / videoWidth;
            if (scaledHeight > height) {
                width = (width * height) / scaledHeight;
            } else {
                height = scaledHeight;
            }
        } else {
            int scaledWidth = (videoWidth * height) / videoHeight;
            if (scaledWidth > width) {
                height = (height * width) / scaledWidth;
            } else {
                width = scaledWidth;
            }
        }
        this.layoutHeight = height;
        this.layoutWidth = width;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Returns null, so the service can only be started, never bound.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        // createFromAsset throws if the font asset is missing, which aborts onCreate.
        this.fontTypeface = Typeface.createFromAsset(getAssets(), "gothic.TTF");
        this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The listener is active from creation, so auto-answer can fire as soon as the screen
        // appears.
        this.sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Every preference used below (ap, theme_pos, video_url, img_url, type) is read from this
        // file.
        this.prefs = getSharedPreferences("AutoEarReceive", Context.MODE_PRIVATE);
        this.autoAnswerEnabled = this.prefs.getBoolean("ap", true);
        // Inflated with no parent because it becomes the root of its own window, added below.
        this.rootView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inscreen, null);
        this.callerPhoto = (ImageView) this.rootView.findViewById(R.id.c_img);
        this.declineButton = (ImageView) this.rootView.findViewById(R.id.c_decline);
        this.acceptButton = (ImageView) this.rootView.findViewById(R.id.c_accept);
        this.numberText = (TextView) this.rootView.findViewById(R.id.c_num);
        this.nameText = (TextView) this.rootView.findViewById(R.id.c_name);
        this.bgImage = (ImageView) this.rootView.findViewById(R.id.bg_img);
        this.bgVideo = (SurfaceView) this.rootView.findViewById(R.id.bg_video);

        this.numberText.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK);
        this.nameText.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE. Both need the SYSTEM_ALERT_WINDOW permission for addView to succeed.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);
        layoutParams.screenBrightness = 100.0f;
        windowManager.addView(this.rootView, layoutParams);

        // Forces manual brightness mode, keeps the previous level in CallerData.savedBrightness,
        // then sets the maximum of 255. Without WRITE_SETTINGS these calls throw, and the
        // exception is swallowed so the overlay still shows.
        try {
            Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            CallerData.savedBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        } catch (Exception ex) {
            ex.toString();
        }

        this.numberText.setText(CallerData.callerNumber);
        this.nameText.setText(CallerData.callerName);

        this.numberText.setTypeface(this.fontTypeface);
        this.nameText.setTypeface(this.fontTypeface);

        this.numberText.setTextSize(18.0f);
        this.nameText.setTextSize(18.0f);

        // Passed straight to toCircle, so CallerData.contactPhoto must be set before the service
        // starts.
        Bitmap bitmap = CallerData.contactPhoto;

        this.callerPhoto.setImageBitmap(toCircle(bitmap));
        this.acceptButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                NotificationReceiver.releaseCamera();

                // From O the full down/up press of MediaEndCallTask is sent; from Lollipop up to O
                // only the key-up is sent, via MediaAnswerCallTask. stopService runs right away
                // and does not wait for the thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    new Thread(new MediaEndCallTask(IS_SC.this)).start();
                    IS_SC.this.stopService(new Intent(IS_SC.this.getApplicationContext(), IS_SC.class));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    new Thread(new MediaAnswerCallTask(IS_SC.this)).start();
                    IS_SC.this.stopService(new Intent(IS_SC.this.getApplicationContext(), IS_SC.class));
                } else {
                    // Before Lollipop the press is two ordered MEDIA_BUTTON broadcasts, down then
                    // up, delivered only to receivers holding CALL_PRIVILEGED.
                    Intent keyDown = new Intent("android.intent.action.MEDIA_BUTTON");
                    keyDown.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                    IS_SC.this.sendOrderedBroadcast(keyDown, "android.permission.CALL_PRIVILEGED");
                    Intent keyUp = new Intent("android.intent.action.MEDIA_BUTTON");
                    keyUp.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    IS_SC.this.sendOrderedBroadcast(keyUp, "android.permission.CALL_PRIVILEGED");
                    IS_SC.this.stopService(new Intent(IS_SC.this.getApplicationContext(), IS_SC.class));
                }
            }
        });
        this.declineButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Reached both by a tap and by CallStateListener on idle; endCall only prints its
                // own failures, so the service still stops.
                NotificationReceiver.releaseCamera();
                IS_SC.this.endCall();
                IS_SC.this.stopService(new Intent(IS_SC.this.getApplicationContext(), IS_SC.class));
            }
        });
        // Registration failures are swallowed, leaving no idle-state handling.
        try {
            callStateListener = new CallStateListener(this);
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
        }
        // Runs after the number was put on screen, so only the shared CallerData value is trimmed
        // to its last 10 characters (a 13-character number loses its first 3); the text view keeps
        // the full string.
        if (CallerData.callerNumber.length() > 10) {
            CallerData.callerNumber = CallerData.callerNumber.substring(CallerData.callerNumber.length() - 10);
        }

        // The buffer is fixed at the full display size; surfaceCreated later narrows the view's
        // layout for landscape videos. Adding this as callback is what starts playback once the
        // surface exists.
        this.surfaceHolder = this.bgVideo.getHolder();
        this.surfaceHolder.setFixedSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        this.surfaceHolder.addCallback(this);
        // The legacy type used for MediaPlayer output.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        this.shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        this.acceptButton.startAnimation(this.shakeAnimation);
        // Defaults are theme 0, no video, the bundled bg_sc/bg01.webp image, and image mode.
        this.themePos = this.prefs.getInt("theme_pos", 0);
        this.videoUrl = this.prefs.getString("video_url", "");
        this.imageUrl = this.prefs.getString("img_url", "bg_sc/bg01.webp");
        this.mediaType = this.prefs.getString("type", "image");

        // An empty preference keeps whatever CallerData.videoUrl already held, and surfaceCreated
        // plays that value.
        if (!this.videoUrl.equals(""))
            CallerData.videoUrl = this.videoUrl;

        // Only image mode changes visibility here; otherwise bgImage keeps the visibility the
        // layout gives it.
        if (this.mediaType.equals("image")) {
            this.bgImage.setVisibility(View.VISIBLE);
        }

        // Paths containing bg_sc/ are read as bundled assets; anything else is parsed as a URI.
        if (this.imageUrl.contains("bg_sc/")) {
            try {
                InputStream bgStream = getAssets().open(this.imageUrl);
                this.bgImage.setImageDrawable(Drawable.createFromStream(bgStream, null));
                bgStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            this.bgImage.setImageURI(Uri.parse(this.imageUrl));
        }
        // A themePos beyond either list, or a failed open, is caught and printed, leaving the
        // buttons with the images the layout gave them.
        try {
            this.acceptFiles = this.getAssets().list("accept");
            this.declineFiles = this.getAssets().list("decline");

            InputStream acceptStream = this.getAssets().open("accept/" + this.acceptFiles[this.themePos]);
            this.acceptButton.setImageDrawable(Drawable.createFromStream(acceptStream, null));
            acceptStream.close();
            InputStream declineStream = this.getAssets().open("decline/" + this.declineFiles[this.themePos]);
            this.declineButton.setImageDrawable(Drawable.createFromStream(declineStream, null));
            declineStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both buttons share one params object scaled from 200 px on a 1080x1920 reference, so a
        // 720x1280 screen gives 133x133. setLayoutParams replaces any rules the layout gave them,
        // so both sit centred.
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(

                getResources().getDisplayMetrics().widthPixels * 200 / 1080,
                getResources().getDisplayMetrics().heightPixels * 200 / 1920
        );
        btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.acceptButton.setLayoutParams(btnParams);
        this.declineButton.setLayoutParams(btnParams);
    }

    public void onDestroy() {
        // the player only exists once the video surface has been created
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // A later call that ends must not click decline on a stopped service.
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        // Unregistering stops proximity readings from clicking accept on a destroyed service.
        sensorManager.unregisterListener(this);
        NotificationReceiver.releaseCamera();
        super.onDestroy();
        if (this.rootView != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(this.rootView);
        }
    }

    /**
     * A proximity reading of 0 means something, such as an ear, is near; with auto-answer on, that
     * clicks accept, which stops the service.
     */
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.values[0] == 0.0f && this.autoAnswerEnabled) {
            this.acceptButton.performClick();
        }
    }

    /**
     * START_STICKY asks the system to recreate the service if it is killed, and onCreate then
     * reads CallerData again.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * prepare() blocks until the source is ready, and the video then loops muted. Only landscape
     * or square videos resize the SurfaceView to their aspect ratio through computeLayoutSize;
     * portrait ones keep the layout size. Any failure, such as a missing source, is swallowed and
     * leaves an unstarted player for surfaceDestroyed to release.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setDisplay(holder);
        try {
            this.mediaPlayer.setDataSource(IS_SC.this, Uri.parse(CallerData.videoUrl));
            this.mediaPlayer.prepare();
            this.mediaPlayer.setLooping(true);
            this.mediaPlayer.setVolume(0.0f, 0.0f);
            this.mediaPlayer.start();

            if (this.mediaPlayer.getVideoWidth() > this.mediaPlayer.getVideoHeight() || this.mediaPlayer.getVideoWidth() == this.mediaPlayer.getVideoHeight()) {

                computeLayoutSize(this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.layoutWidth, this.layoutHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.bgVideo.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Nulls the player after release so onDestroy does not release it again; a later
     * surfaceCreated builds a new one.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.mediaPlayer.release();
        this.mediaPlayer = null;
    }
}
