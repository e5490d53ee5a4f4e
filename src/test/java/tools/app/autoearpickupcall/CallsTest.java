/*
 * Runs the call handling under Robolectric. Phone-state broadcasts fill CallerData from a fake
 * contacts provider and start the IS_SC call screen. IS_SC shows an overlay window and reacts to
 * the proximity sensor and the call state. NotificationReceiver blinks the camera flash while
 * ringing, EndDetectReceiver tidies up when a call ends, and Always_On keeps relaunching
 * Start_Sevice. Flags go into the "AutoEarReceive" preferences, and shared values into static
 * fields of CallerData, NotificationReceiver and MainActivity, which tests set directly before
 * acting.
 */
package tools.app.autoearpickupcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import tools.app.autoearpickupcall.autoearpickupcallerid.CallerData;
import tools.app.autoearpickupcall.autoearpickupcallerid.MainActivity;
import tools.app.autoearpickupcall.broadcast.EndDetectReceiver;
import tools.app.autoearpickupcall.broadcast.NotificationReceiver;
import tools.app.autoearpickupcall.callservice.Always_On;
import tools.app.autoearpickupcall.callservice.IS_SC;
import tools.app.autoearpickupcall.callservice.Start_Sevice;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records, in order, the services and activities started or stopped through the
     * application.
     */
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Every broadcast carries 5550100, the one number the Contacts provider below knows.
     */
    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
    }

    private void setFlag(String key, boolean on) {
        // commit writes synchronously, so the flag is stored before the code under test reads it.
        app.getSharedPreferences("AutoEarReceive", 0).edit().putBoolean(key, on).commit();
    }

    /**
     * Each call consumes one recorded stop, so two stops of the same service come back as two
     * results; null means none is left.
     */
    private String nextStoppedService() {
        Intent stopped = shadowApp.getNextStoppedService();
        return stopped == null ? null : stopped.getComponent().getClassName();
    }

    /** The phone's contacts: number 5550100 belongs to Ada, whose photo is an accept icon. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so every row added below must have one
            // value per requested column.
            MatrixCursor cursor = new MatrixCursor(projection);
            try {
                // Photo requests get the raw bytes of the accept1.png asset as their single
                // column.
                if (uri.getPath().endsWith(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
                    cursor.addRow(new Object[]{getContext().getAssets().open("accept/accept1.png").readAllBytes()});
                } else if ("5550100".equals(uri.getLastPathSegment())) {
                    // A one-column lookup gets just the name, and any wider one gets the name and
                    // 7. Other numbers get an empty cursor, so they have no contact.
                    cursor.addRow(projection.length == 1 ? new Object[]{"Ada"} : new Object[]{"Ada", "7"});
                }
            } catch (Exception e) {
                // An unreadable asset fails the query loudly instead of returning an empty cursor.
                throw new IllegalStateException(e);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void ringingFillsCallerFromContactsAndStartsCallScreen() {
        // Registered under the real contacts authority, so the app's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper();
        assertEquals("Ada", CallerData.callerName);
        assertEquals("5550100", CallerData.callerNumber);
        assertEquals(150, CallerData.contactPhoto.getWidth());
        // The broadcast does not start the call screen itself; work posted with a delay of at most
        // 100 ms does, and the next line lets that delay pass.
        assertNull(shadowApp.getNextStartedService());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(IS_SC.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void ringingFromUnknownNumberOrWithCallScreenOff() {
        // No provider is registered in this test, so the lookup finds no contact and the name
        // falls back to the unknown string.
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.unknown), CallerData.callerName);
        assertEquals(IS_SC.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        setFlag("cs", false);
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // With the cs flag off, the ringing broadcast starts no call screen.
        assertNull(shadowApp.getNextStartedService());
    }

    /**
     * Set by ringingCallScreen and read by sendProximity, so events go to the sensor that was
     * added to the sensor manager.
     */
    private Sensor proximity;

    private IS_SC ringingCallScreen(boolean autoPickUp) {
        setFlag("ap", autoPickUp);
        CallerData.callerName = "Ada";
        CallerData.callerNumber = "+15555550100";
        CallerData.contactPhoto = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The service is created while the telephony state already reads ringing.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // Added before the service is built, so the service can register on it during creation.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(proximity);
        return Robolectric.buildService(IS_SC.class).create().get();
    }

    private void sendProximity(float distance) {
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{distance}).build());
    }

    private View overlay() {
        // The call screen is a window added through the window manager, not an activity, so its
        // views are read from the shadow window manager's first view.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews().get(0);
    }

    @Test
    public void callScreenShowsCallerAndAnswersAtTheEar() {
        ringingCallScreen(true);
        View overlay = overlay();
        assertEquals("Ada", ((TextView) overlay.findViewById(R.id.c_name)).getText().toString());
        assertEquals("+15555550100", ((TextView) overlay.findViewById(R.id.c_num)).getText().toString());
        assertNull(nextStoppedService());
        // A distance of 5 counts as far from the ear and leaves the screen running; the 0 below
        // counts as near.
        sendProximity(5f);
        assertNull(nextStoppedService());
        // A camera is put in the receiver's static field first, so its release on answering can be
        // checked.
        Camera camera = NotificationReceiver.camera = Camera.open();
        sendProximity(0f);
        assertEquals(IS_SC.class.getName(), nextStoppedService());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void callScreenIgnoresTheEarWhenAutoPickUpIsOff() {
        ringingCallScreen(false);
        // With ap off, even a zero distance leaves the call screen running.
        sendProximity(0f);
        assertNull(nextStoppedService());
    }

    @Test
    public void callScreenStopsOnDeclineOrWhenCallGoesIdle() {
        IS_SC service = ringingCallScreen(true);
        View overlay = overlay();
        overlay.findViewById(R.id.c_decline).performClick();
        // Decline stops the screen and the idle state below stops it again; each stop is read
        // separately.
        assertEquals(IS_SC.class.getName(), nextStoppedService());
        shadowOf(service.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(IS_SC.class.getName(), nextStoppedService());

        // Once the service is gone, a later call that ends no longer reaches it.
        service.onDestroy();
        shadowOf(service.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(service.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(nextStoppedService());
    }

    @Test
    public void flashBlinksWhileRingingAndStopsWhenAnswered() {
        setFlag("bf", true);
        // The receiver is called directly rather than through a broadcast, so its immediate
        // effects are visible without running the looper.
        new NotificationReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        Camera camera = NotificationReceiver.camera;
        // The flash is not lit at once. The first 500 ms step turns the torch on and the next
        // turns it off, so it blinks in 500 ms phases.
        assertFalse(shadowOf(camera).isPreviewing());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(camera).isPreviewing());

        new NotificationReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        // Going off hook both releases the camera and clears the static field.
        assertNull(NotificationReceiver.camera);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void missedCallStopsBlinkingAndFreesCamera() {
        setFlag("bf", true);
        new NotificationReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        Camera camera = NotificationReceiver.camera;
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // An idle state while ringing, a missed call, frees the camera the same way answering
        // does.
        new NotificationReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(shadowOf(camera).isReleased());
        assertNull(NotificationReceiver.camera);
    }

    @Test
    public void flashStaysOffWhenDisabledAndIdleStopsCallScreen() {
        setFlag("bf", false);
        new NotificationReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        // A full second passes, two blink phases, yet no camera is ever taken with bf off.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull(NotificationReceiver.camera);
        // With nots off as well, ringing still takes no camera; nots is switched back on before
        // the idle broadcast.
        setFlag("nots", false);
        new NotificationReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertNull(NotificationReceiver.camera);
        setFlag("nots", true);

        new NotificationReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(IS_SC.class.getName(), nextStoppedService());
    }

    @Test
    public void callEndStopsCallScreenAndRestoresBrightness() throws Exception {
        CallerData.savedBrightness = 77;
        // Both off hook and idle end the call for this receiver, and each pass starts from a
        // brightness of 255 and a fresh camera.
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
            Camera camera = NotificationReceiver.camera = Camera.open();
            new EndDetectReceiver().onReceive(app, phoneState(state));
            assertTrue(shadowOf(camera).isReleased());
            assertEquals(IS_SC.class.getName(), nextStoppedService());
            // The brightness saved in CallerData, 77, is written back to the system setting.
            assertEquals(77, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        }
    }

    @Test
    public void keepAliveRelaunchesTrampolineWhileAppIsNotInFront() {
        MainActivity.active = false;
        // startCommand with flags 0 and start id 1 runs the service's start path, which launches
        // Start_Sevice at once while MainActivity is not active.
        Robolectric.buildService(Always_On.class).create().startCommand(0, 1);
        assertEquals(Start_Sevice.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        // After 12 seconds it launches again; once MainActivity.active is true, the next 12
        // seconds start nothing.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertEquals(Start_Sevice.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        MainActivity.active = true;
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertNull(shadowApp.getNextStartedActivity());
        // Start_Sevice finishes itself as soon as it is set up.
        assertTrue(Robolectric.buildActivity(Start_Sevice.class).setup().get().isFinishing());
    }

    @Test
    public void callTimeUsesTwelveHourClock() {
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.JANUARY, 1, 15, 5);
        // Hour 15 prints as 03, with a leading zero and the PM marker.
        assertEquals("03:05 PM", NotificationReceiver.formatTime(time.getTimeInMillis()));
    }
}
