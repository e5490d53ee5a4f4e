/*
 * Reacts to phone-state broadcasts. Once a call is answered (off-hook) or ends (idle), it stops
 * the IS_SC service, writes CallerData.savedBrightness back as the system screen brightness, and
 * releases the camera that NotificationReceiver may hold. Ringing or a missing state changes
 * nothing.
 */
package tools.app.autoearpickupcall.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import tools.app.autoearpickupcall.autoearpickupcallerid.CallerData;
import tools.app.autoearpickupcall.callservice.IS_SC;

public class EndDetectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String stateName = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if(stateName != null){
            if(stateName.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
            {
                context.stopService(new Intent(context,IS_SC.class));
                // Writing system settings needs the app to hold the write-settings permission;
                // savedBrightness is 100 unless other code changed it.
                Settings.System.putInt(context.getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, CallerData.savedBrightness);
                // Frees the shared camera, whichever receiver gets the broadcast first.
                NotificationReceiver.releaseCamera();

            }
        }
        // The idle branch repeats the off-hook steps, so a call that ends without being answered
        // is cleaned up too.
        if(stateName != null){
            if(stateName.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                context.stopService(new Intent(context,IS_SC.class));
                Settings.System.putInt(context.getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, CallerData.savedBrightness);
                NotificationReceiver.releaseCamera();
            }


        }
    }
}
