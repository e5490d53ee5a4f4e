/*
 * Drives the app's screens under Robolectric and checks what each writes to the "AutoEarReceive"
 * preferences and which screen or service it starts. MainActivity toggles the cs and ap flags and
 * asks for overlay and notification access. Activity_Settings toggles bf and opens
 * Select_Background, Theme_List and Screen_Preview. Select_Background stores a bundled image or
 * hands a gallery pick to Crop, which saves a 9:16 JPEG. Theme_List stores a theme position, and
 * Screen_Preview shows a sample caller and frees its media players.
 */
package tools.app.autoearpickupcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import tools.app.autoearpickupcall.autoearpickupcallerid.Activity_Settings;
import tools.app.autoearpickupcall.autoearpickupcallerid.CallerData;
import tools.app.autoearpickupcall.autoearpickupcallerid.Crop;
import tools.app.autoearpickupcall.autoearpickupcallerid.MainActivity;
import tools.app.autoearpickupcall.autoearpickupcallerid.Screen_Preview;
import tools.app.autoearpickupcall.autoearpickupcallerid.Select_Background;
import tools.app.autoearpickupcall.autoearpickupcallerid.Theme_List;
import tools.app.autoearpickupcall.callservice.Always_On;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The same preferences file the screens write, read back after each action.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("AutoEarReceive", 0);

    private static String imageName(View view) {
        // Works only for images set from a resource; the id names the drawable resource the image
        // came from.
        int resId = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        return view.getResources().getResourceEntryName(resId);
    }

    private static String nextStarted(Activity activity) {
        // Consumes the activity's next recorded start, so consecutive calls check consecutive
        // launches.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the row twice and checks the flag and its icon after each tap. */
    private void assertRowToggles(Activity activity, int row, int icon, String key) {
        activity.findViewById(row).performClick();
        // The default of true fails this check unless the tap really stored false; likewise, the
        // default of false below needs a stored true.
        assertFalse(prefs.getBoolean(key, true));
        assertEquals("toggle1_off", imageName(activity.findViewById(icon)));
        activity.findViewById(row).performClick();
        assertTrue(prefs.getBoolean(key, false));
        assertEquals("toggle1_on", imageName(activity.findViewById(icon)));
    }

    private static void assertOnlyCheck(AdapterView<?> list, int selected) {
        // The adapter builds each cell anew, and every cell but the selected one must have its
        // check GONE, not merely invisible.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View cell = list.getAdapter().getView(i, null, list);
            assertEquals(i == selected ? View.VISIBLE : View.GONE, cell.findViewById(R.id.check).getVisibility());
        }
    }

    @Test
    public void mainScreenTogglesFlagsAndOpensSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertRowToggles(activity, R.id.lay1, R.id.cs, "cs");
        assertRowToggles(activity, R.id.lay2, R.id.ap, "ap");
        // The native ad view is placed as the first child of the placeholder.
        assertTrue(((ViewGroup) activity.findViewById(R.id.fl_adplaceholder)).getChildAt(0) instanceof UnifiedNativeAdView);
        activity.findViewById(R.id.setting).performClick();
        assertEquals(Activity_Settings.class.getName(), nextStarted(activity));
    }

    @Test
    public void startAsksForMissingAccessAndStartsKeepAlive() {
        ShadowActivity unset = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        // With neither access granted, the overlay screen is requested before the notification
        // listener settings, and the keep-alive service still starts.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, unset.getNextStartedActivity().getAction());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", unset.getNextStartedActivity().getAction());
        assertEquals(Always_On.class.getName(), unset.getNextStartedService().getComponent().getClassName());

        // The secure setting lists ServiceDemo's component. With overlay access also granted, no
        // settings screen is requested.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", "tools.app.autoearpickupcall/.broadcast.ServiceDemo");
        ShadowSettings.setCanDrawOverlays(true);
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void startAsksForOverlayEvenWithoutNotificationAccessScreen() {
        // With activity checking on, starting an intent that no activity resolves fails, and only
        // the overlay intent is given a match here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:tools.app.autoearpickupcall"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(overlay, new ResolveInfo());
        ShadowActivity started = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The overlay request still goes out although the notification access screen cannot be
        // found.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getNextStartedActivity().getAction());
    }

    @Test
    public void settingsFlipFlashAndOpenScreens() {
        Activity_Settings activity = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        assertRowToggles(activity, R.id.lay1, R.id.bf, "bf");
        // The settings screen places exactly one view in its native ad container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.native_ad_container)).getChildCount());
        activity.findViewById(R.id.lay2).performClick();
        assertEquals(Select_Background.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.lay3).performClick();
        assertEquals(Theme_List.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.lay4).performClick();
        assertEquals(Screen_Preview.class.getName(), nextStarted(activity));
    }

    @Test
    public void settingsCloseOnlyWhenAPermissionIsDenied() {
        Activity_Settings activity = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        // Request code 111 with no results does not close the screen, but one denied permission
        // does.
        activity.onRequestPermissionsResult(111, new String[0], new int[0]);
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(111, new String[]{"android.permission.READ_CONTACTS"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundGridStoresBundledImageOrOpensGallery() throws Exception {
        Select_Background activity = Robolectric.buildActivity(Select_Background.class).setup().get();
        AdapterView<?> grid = activity.findViewById(R.id.bg_grid);
        String[] files = activity.getAssets().list("bg_sc");
        // The grid has one cell per file in the bg_sc assets.
        assertEquals(files.length, grid.getAdapter().getCount());
        // Before any choice, the check sits on cell 1.
        assertOnlyCheck(grid, 1);
        ImageView tile = grid.getAdapter().getView(2, null, grid).findViewById(R.id.image);
        // Glide decodes on its own threads and hands the image over on the main looper.
        for (int i = 0; i < 250 && tile.getDrawable() == null; i++) {
            // Waits at most 250 rounds of 20 ms, about five seconds, letting the main looper run
            // after each round.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tile.getDrawable() != null);

        // Tapping cell 2 stores position 2, the asset path under bg_sc, an empty video path and
        // the type image, then closes the grid.
        grid.performItemClick(null, 2, 2);
        assertEquals(2, prefs.getInt("current_pos", 0));
        assertEquals("bg_sc/" + files[2], prefs.getString("img_url", null));
        assertEquals("", prefs.getString("video_url", null));
        assertEquals("image", prefs.getString("type", null));
        assertTrue(activity.isFinishing());
        // The grid's cells now show the check on cell 2.
        assertOnlyCheck(grid, 2);

        Select_Background picker = Robolectric.buildActivity(Select_Background.class).setup().get();
        ((AdapterView<?>) picker.findViewById(R.id.bg_grid)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri image = Uri.parse("content://media/external/images/media/9");
        // The picked image's uri is kept in CallerData.contactUri, and Crop is opened to edit it.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(Crop.class.getName(), nextStarted(picker));
        assertEquals(image, CallerData.contactUri);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropSavesPickedImageAtNineBySixteen() throws Exception {
        // Native graphics encode and decode real pixels, so sizes are checked on a true PNG and
        // JPEG. A 1000 × 1000 square cropped to 9:16 is too wide, because 1000 × 16 > 1000 × 9.
        // The width therefore becomes 1000 × 9 / 16 = 562 in integer division, and the height
        // stays 1000.
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CallerData.contactUri = Uri.fromFile(picked);
        Crop activity = Robolectric.buildActivity(Crop.class).setup().get();
        activity.findViewById(R.id.done).performClick();

        File saved = new File(prefs.getString("img_url", ""));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds and the type are decoded, no pixels.
        size.inJustDecodeBounds = true;
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
        // The single & runs both deletes even if the first one fails.
        assertTrue(saved.delete() & picked.delete());
        assertEquals("image/jpeg", size.outMimeType);
        assertEquals(562, size.outWidth);
        assertEquals(1000, size.outHeight);
        // A cropped image stores position -1, which no grid cell has.
        assertEquals(-1, prefs.getInt("current_pos", 0));
        assertEquals("image", prefs.getString("type", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropOfUnreadableImageSaysSoAndStaysOpen() {
        // A file that does not exist cannot be decoded, so there is nothing to crop.
        CallerData.contactUri = Uri.fromFile(new File("missing.png"));
        Crop activity = Robolectric.buildActivity(Crop.class).setup().get();
        activity.findViewById(R.id.done).performClick();
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void themeListStoresTappedRow() throws Exception {
        Theme_List activity = Robolectric.buildActivity(Theme_List.class).setup().get();
        AdapterView<?> list = activity.findViewById(R.id.theme_list);
        // The list has one row per file in the decline assets; before any choice, row 0 is
        // checked.
        assertEquals(activity.getAssets().list("decline").length, list.getAdapter().getCount());
        assertOnlyCheck(list, 0);
        list.performItemClick(null, 1, 1);
        // The tapped row's position is stored as theme_pos, and the list closes.
        assertEquals(1, prefs.getInt("theme_pos", 0));
        assertTrue(activity.isFinishing());
        assertOnlyCheck(list, 1);
    }

    private static void assertShows(String asset, View view) throws Exception {
        Bitmap expected = BitmapFactory.decodeStream(view.getContext().getAssets().open(asset));
        // Compares pixels with sameAs, so the shown image must match the image decoded from the
        // asset exactly.
        assertTrue(asset, ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().sameAs(expected));
    }

    /** The phone's default ringtone, which the preview plays. */
    private static void setDefaultRingtone() {
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        // Writes the ringtone uri to the system settings and tells the media player shadow that
        // this source lasts 30000 ms with no preparation delay, so playing it can succeed.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), ringtone),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewShowsSampleCallerWithChosenThemeAndBackground() throws Exception {
        // Theme position 1 pairs with the second accept and decline files, and img_url names a
        // bundled background asset.
        prefs.edit().putInt("theme_pos", 1).putString("img_url", "bg_sc/bg02.webp").commit();
        setDefaultRingtone();
        Screen_Preview activity = Robolectric.buildActivity(Screen_Preview.class).setup().get();
        assertEquals(activity.getString(R.string.screen_name), ((TextView) activity.findViewById(R.id.c_name)).getText().toString());
        assertEquals(activity.getString(R.string.num), ((TextView) activity.findViewById(R.id.c_num)).getText().toString());
        assertShows("accept/accept2.png", activity.findViewById(R.id.c_accept));
        assertShows("decline/decline2.png", activity.findViewById(R.id.c_decline));
        // With an image in img_url, the image background view is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bg_img).getVisibility());
        assertShows("bg_sc/bg02.webp", activity.findViewById(R.id.bg_img));

        // Back before the video surface exists still leaves the preview.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewFreesVideoPlayerWithItsSurfaceAndAllPlayersWhenClosed() {
        setDefaultRingtone();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Players are collected in creation order from the start of setup onwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<Screen_Preview> preview = Robolectric.buildActivity(Screen_Preview.class).setup();
        SurfaceHolder holder = ((SurfaceView) preview.get().findViewById(R.id.bg_video)).getHolder();
        preview.get().surfaceCreated(holder);
        preview.get().surfaceDestroyed(holder);
        // The player at index 1 ends as soon as the surface is destroyed.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());

        preview.get().surfaceCreated(holder);
        // Pausing, stopping and destroying the activity ends the other two players, 0 and 2.
        preview.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
    }
}
