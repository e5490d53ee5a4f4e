/*
 * Handles phone-state broadcasts to blink the camera flash for ringing calls. Each broadcast first
 * releases any camera still held and reopens it, then reads the "nots" and "bf" preferences. When
 * notifications are on, the caller's number (cut to its last 10 characters) and contact name go
 * into CallerData. Ringing with blinking enabled starts a self-reposting torch toggle on a
 * Handler; every other case releases the camera at once, and idle also stops the IS_SC service.
 * The camera handle is static, so EndDetectReceiver can free it through releaseCamera.
 */
package tools.app.autoearpickupcall.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tools.app.autoearpickupcall.autoearpickupcallerid.CallerData;
import tools.app.autoearpickupcall.callservice.IS_SC;

public class NotificationReceiver extends BroadcastReceiver {
    String incomingNumber;
    long callStartTime;
    /**
     * Static and shared between broadcasts: reopened on each one and set to null whenever
     * released.
     */
    public static Camera camera;
    Camera.Parameters cameraParams;
    boolean blinking=false;
    Handler handler=new Handler();
    private boolean flashOn=false;
    boolean notificationsEnabled,blinkFlashEnabled;
    SharedPreferences prefs;
    /**
     * 12-hour clock with its marker, so 15:05 formats as "03:05 PM"; the marker is upper-cased.
     */
    public static String formatTime(long timestamp) {
        return new SimpleDateFormat("hh:mm a").format(new Date(timestamp)).toUpperCase();
    }
    public String getContactName(String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        // Unlike the lookup in IncomingBroadcastReceiver, the fallback here is a fixed English
        // string rather than a resource.
        String contactName="Unknown";
        Cursor cursor=context.getContentResolver().query(uri,projection,null,null,null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                contactName=cursor.getString(0);
            }
            cursor.close();
        }
        return contactName;
    }
    // Frees the shared camera handle; a blink loop still running then stops on its next tick.
    public static void releaseCamera(){
        if(camera!=null){
            camera.release();
            camera=null;
        }
    }
    // toggles the torch every 500 ms while blinking is on
    void blinkFlash(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!blinking)
                    return;
                // Any exception, such as a null camera after release, skips the repost below and
                // so ends the chain silently.
                try {
                    // flashOn starts false, so the first tick, 500 ms after the start, turns the
                    // torch on, the second turns it off, and so on.
                    if (flashOn) {
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(cameraParams);
                        camera.stopPreview();
                        flashOn = false;
                    } else {
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(cameraParams);
                        camera.startPreview();
                        flashOn = true;
                    }
                    blinkFlash();
                }catch (Exception e){
                    e.toString();
                }

            }
        },500);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Camera.open throws while another handle holds the camera, so a handle left by an earlier
        // broadcast is released first.
        if(camera!=null){
            camera.release();
            camera=null;
        }
        // If opening fails, the exception is swallowed and camera stays null with cameraParams
        // unset; the later null check and the blink loop's catch tolerate this.
        try {
            camera = Camera.open();
            cameraParams = camera.getParameters();
        }catch (Exception e){
            e.toString();
        }
        prefs=context.getSharedPreferences("AutoEarReceive",Context.MODE_PRIVATE);
        notificationsEnabled=prefs.getBoolean("nots",true);
        blinkFlashEnabled=prefs.getBoolean("bf",true);
        // With notifications off, nothing is written to CallerData and the camera just opened is
        // freed.
        if(!notificationsEnabled){releaseCamera();return;}
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if(state != null){
            incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            CallerData.callerNumber=incomingNumber;
            try {
                // A null number makes length throw, and the empty catch absorbs it. For example
                // "+441234567890" (13 characters) becomes "1234567890". The name lookup below
                // still uses the untrimmed number.
                if (CallerData.callerNumber.length() > 10)
                    CallerData.callerNumber = CallerData.callerNumber.substring(CallerData.callerNumber.length() - 10);
            }catch (Exception e){}
            CallerData.callerName=getContactName(incomingNumber,context);
            callStartTime=Calendar.getInstance().getTimeInMillis();
            formatTime(callStartTime);



        if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)){
            if(blinkFlashEnabled){
                blinking=true;
                blinkFlash();
            }
        }
        // Any state but a ringing call that blinks (answered, ended, or the flash off) stops the
        // blink loop and frees the camera for other apps.
        if(!blinking){
            // Null when opening failed or releaseCamera already ran.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }

        if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
            context.stopService(new Intent(context,IS_SC.class));
            }
        }
    }
}
