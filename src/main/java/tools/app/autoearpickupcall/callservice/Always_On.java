/*
 * Sticky service that opens the Start_Sevice activity whenever it is started, then every 12
 * seconds while MainActivity.active is false. It starts itself again when its task is removed.
 */
package tools.app.autoearpickupcall.callservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import tools.app.autoearpickupcall.autoearpickupcallerid.MainActivity;

public class Always_On extends Service {
    public Always_On() {
    }
    Handler handler=new Handler();
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Drops the pending keep-alive post so the loop does not outlive the service.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    // relaunches Start_Sevice every 12 seconds while MainActivity is not active
    void scheduleKeepAlive(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!MainActivity.active){
                    Intent i = new Intent(getApplicationContext(),Start_Sevice.class);
                    // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                scheduleKeepAlive();
            }
        },12000);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent i = new Intent(getApplicationContext(),Start_Sevice.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // A new start replaces the running loop, so only one ever runs.
        handler.removeCallbacksAndMessages(null);
        scheduleKeepAlive();
        // The system recreates the service after killing it, possibly with a null intent, which
        // this method does not read.
        return START_STICKY;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
            // Runs when the user removes the app's task from recents.
            startService(new Intent(getApplicationContext(), Always_On.class));
    }
}
