/*
 * On a ringing broadcast, when the "cs" preference is on (default true), looks up the caller in
 * the contacts provider, stores number, name and photo in CallerData, and starts the IS_SC service
 * 100 ms later. The saved "video_url" is copied into CallerData on every broadcast, before the
 * enabled check. The photo helper is static, so it can be called without a receiver instance.
 */
package tools.app.autoearpickupcall.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;

import tools.app.autoearpickupcall.R;
import tools.app.autoearpickupcall.autoearpickupcallerid.CallerData;
import tools.app.autoearpickupcall.callservice.IS_SC;

public class IncomingBroadcastReceiver extends BroadcastReceiver {
    String incomingNumber;
    boolean callServiceEnabled;
    SharedPreferences prefs;

    /**
     * Returns the contact's photo, or the bundled R.mipmap.contact bitmap when no contact matches
     * or the contact has no photo stream.
     */
    public  static Bitmap getContactPhoto(Context context, String phNumber) {
        // define the columns I want the query to return
        String[] projection = new String[] {
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone._ID};

        // encode the phone number and build the filter URI
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phNumber));
        // The query may return null; then _ID stays null and the default image is kept.
        Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
        String _ID = null;
        // keep the id of the last matching contact
        if (cursor != null) {
            while (cursor.moveToNext()) {
                _ID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
            }
            cursor.close();
        }
        Bitmap photo= BitmapFactory.decodeResource(context.getResources(), R.mipmap.contact);
        if(_ID!=null) {
            try {
                // The row id is parsed to a long to build the contact URI; the stream is null when
                // the contact has no photo.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(_ID)));
                    if (inputStream != null) {
                        photo = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return photo;

    }
    /**
     * Returns the display name of the first matching row, or the localized "unknown" string
     * resource when nothing matches or the query yields no cursor.
     */
    public String getContactName(String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME };
        String contactName=context.getResources().getString(R.string.unknown);
        Cursor cursor=context.getContentResolver().query(uri,projection,null,null,null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }
        return contactName;
    }
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Preferences are read on every broadcast, so toggles made in the app apply to the next
        // call without a restart.
        prefs=context.getSharedPreferences("AutoEarReceive",Context.MODE_PRIVATE);
        callServiceEnabled=prefs.getBoolean("cs",true);
        prefs.getInt("theme_pos",0);
        // This runs before the enabled check, so the video address is refreshed even when the
        // service is switched off.
        CallerData.videoUrl=prefs.getString("video_url","");
        if(!callServiceEnabled)
            return;
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if(state != null){
            if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                CallerData.callerNumber=incomingNumber;
                CallerData.callerName=getContactName(incomingNumber,context);
                CallerData.contactPhoto=getContactPhoto(context,incomingNumber);
                // Name and photo are already in CallerData by now. onReceive runs on the main
                // thread, so this Handler posts to the main looper and the service starts 100 ms
                // after the lookups finish.
                new Handler().postDelayed(new Runnable() {@Override public void run() {
                    context.startService(new Intent(context,IS_SC.class));
                }}, 100);
            }
        }
    }
}
