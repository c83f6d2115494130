/*
 * Robolectric tests that drive the settings screen. Each test seeds the "pre_letters_lock"
 * preferences, builds MainActivity and taps its rows. It then checks what the taps wrote back to
 * the preferences, which switch icons they show, and which services, activities, dialogs and
 * toasts they started. The helpers share the prefs and the current `main` activity, so open must
 * run before tap, flag or icon, because it reseeds the preferences and rebuilds the screen.
 * Several tests also build the started lock service or check screen from the captured intent, to
 * see that a setting reaches the lock itself.
 */
package com.zalsaro.lockscreen.gesturetounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalsaro.lockscreen.gesturetounlock.activitys.CheckGestureActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.CheckPasscodeActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.SetWallpagerActivity;
import com.zalsaro.lockscreen.gesturetounlock.services.LockScreenService;
import com.zalsaro.lockscreen.gesturetounlock.services.ShowLettersLockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The rows of the settings screen MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the screen reads and writes, so assertions see exactly what a tap
     * stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
    /**
     * The screen under test; every call to open or back replaces it with a freshly built one.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Clears the static service reference, so a lock service built by an earlier test does not
        // count as running in this one.
        ShowLettersLockService.showLockscreenService = null;
        // Reports the overlay permission as granted for every test in this class.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Stores the given flags as the only settings, then opens the settings screen. */
    private void open(String... flagsOn) {
        // clear() comes first, so flags from an earlier open in the same test are dropped and only
        // the named ones are set. commit() writes synchronously, so the activity built next reads
        // them.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (String flag : flagsOn) {
            editor.putBoolean(flag, true);
        }
        editor.commit();
        // setup() runs create, start and resume, so the rows and switch icons already reflect the
        // seeded flags.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private boolean flag(String key) {
        // A key that was never written reads as false, the same as a flag switched off.
        return prefs.getBoolean(key, false);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as showing a dialog, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon(int id) {
        // The shadow records which drawable resource the image was inflated from, so tests can
        // compare it with switch_on or switch_off.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps Preview and builds the lock service it asks for; returns the lock's clock labels. */
    private List<TextView> previewClock() {
        tap(R.id.lnlPreview);
        // Consumes the next started-service intent, so a caller cannot also read it afterwards.
        Intent service = is(ShowLettersLockService.class, shadowOf(app).getNextStartedService());
        // Gives the telephony service an empty operator name before the lock service is created;
        // every build of this service in this class does the same.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
        // Starts the service with flags 0 and start id 1, which creates the lock view in the
        // static field read next.
        Robolectric.buildService(ShowLettersLockService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View lock = ShowLettersLockService.vpg_layout_lockscreen_bettery;
        List<TextView> clock = new ArrayList<>();
        // Labels come back in the order time, AM/PM marker, day; the clock-format test relies on
        // index 1 being the marker.
        for (int id : new int[] {R.id.txv_layout_unlock_time, R.id.txv_layout_unlock_am, R.id.txv_layout_unlock_day}) {
            clock.add((TextView) lock.findViewById(id));
        }
        return clock;
    }

    /** Checks that the intent targets the given class and returns it. */
    private static Intent is(Class<?> type, Intent intent) {
        // Compares class names only, so any intent whose component names that class passes.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void lockSwitchWithNothingSetTurnsLockAndKeypadOnThenOff() {
        open();
        tap(R.id.lnlSetLockscreen);
        // With no flags stored, a single tap turns on both the lock flag and the keypad flag.
        assertTrue(flag("enable_lock") && flag("enable_keypad"));
        assertEquals(R.drawable.switch_on, icon(R.id.swEnableLock));
        Intent service = is(LockScreenService.class, shadowOf(app).getNextStartedService());
        // Runs the started service, so the second tap switches off a live service.
        Robolectric.buildService(LockScreenService.class, service).create().startCommand(0, 1);

        tap(R.id.lnlSetLockscreen);
        assertFalse(flag("enable_lock") || flag("enable_keypad"));
        assertEquals(R.drawable.switch_off, icon(R.id.swEnableLock));
        // Turning the switch off stops the same service class that switching it on started.
        is(LockScreenService.class, shadowOf(app).getNextStoppedService());
    }

    @Test
    public void lockSwitchVerifiesASetPasscodeOrGestureFirst() {
        // With a passcode set, switching off goes through CheckPasscodeActivity first, with the
        // boolean extra enable_lock set.
        open("enable_lock", "enable_keypad", "enable_pass");
        tap(R.id.lnlSetLockscreen);
        Intent check = is(CheckPasscodeActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(check.getBooleanExtra("enable_lock", false));
        Activity checkPass = Robolectric.buildActivity(CheckPasscodeActivity.class, check).setup().get();
        // The check screen opens with the "verify old passcode" title.
        assertEquals(main.getString(R.string.verify_old_pass),
                ((TextView) checkPass.findViewById(R.id.tvTitle)).getText().toString());

        // A second open reseeds the preferences. With a gesture instead of a passcode, the check
        // screen is CheckGestureActivity and the extra is the string "dis_lock".
        open("enable_lock", "enable_gesture");
        tap(R.id.lnlSetLockscreen);
        check = is(CheckGestureActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("dis_lock", check.getStringExtra("enable_lock"));
        Robolectric.buildActivity(CheckGestureActivity.class, check).setup();
        // Merely opening the gesture check changes nothing: the lock flag stays on and no service
        // is started.
        assertTrue(flag("enable_lock"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void keypadSwitchTogglesKeypadAndLockOrVerifiesFirst() {
        open();
        tap(R.id.rltEnableKeypad);
        // Turning the keypad on with nothing set also turns the lock on and starts the lock
        // service.
        assertTrue(flag("enable_keypad") && flag("enable_lock"));
        Intent service = is(LockScreenService.class, shadowOf(app).getNextStartedService());
        ServiceController<LockScreenService> lock =
                Robolectric.buildService(LockScreenService.class, service).create().startCommand(0, 1);
        // While that service runs, LockServiceTest.keyguardEnabled reports false; after destroy it
        // reports true again.
        assertFalse(LockServiceTest.keyguardEnabled());

        tap(R.id.rltEnableKeypad);
        // A second tap clears both flags and resets the lock switch icon as well as the keypad
        // row.
        assertFalse(flag("enable_keypad") || flag("enable_lock"));
        assertEquals(R.drawable.switch_off, icon(R.id.swEnableLock));
        is(LockScreenService.class, shadowOf(app).getNextStoppedService());
        lock.destroy();
        assertTrue(LockServiceTest.keyguardEnabled());

        open("enable_lock", "enable_gesture");
        tap(R.id.rltEnableKeypad);
        Intent check = is(CheckGestureActivity.class, shadowOf(main).getNextStartedActivity());
        // With a gesture set, the keypad row reuses the gesture check but passes "enable_keypad"
        // as the enable_lock extra.
        assertEquals("enable_keypad", check.getStringExtra("enable_lock"));

        open("enable_lock", "enable_keypad", "enable_pass");
        tap(R.id.rltEnableKeypad);
        check = is(CheckPasscodeActivity.class, shadowOf(main).getNextStartedActivity());
        // With a passcode set, the row asks for the passcode with isDisablePass, and the keypad
        // flag stays on until verification succeeds.
        assertTrue(check.getBooleanExtra("isDisablePass", false) && flag("enable_keypad"));
    }

    @Test
    public void gestureTrailSwitchNeedsLockAndGesture() {
        open();
        tap(R.id.rltShowGestureWhenDraw);
        // Missing preconditions are reported in order: without the lock the toast asks to enable
        // it; with the lock but no gesture it asks for a gesture.
        assertEquals(main.getString(R.string.enable_lockscreen), ShadowToast.getTextOfLatestToast());
        open("enable_lock");
        tap(R.id.rltShowGestureWhenDraw);
        assertEquals(main.getString(R.string.enable_gesture), ShadowToast.getTextOfLatestToast());
        // Neither refused tap writes show_drawing at all.
        assertFalse(prefs.contains("show_drawing"));

        open("enable_lock", "enable_gesture");
        tap(R.id.rltShowGestureWhenDraw);
        // The default here is true, so reading false proves a false was written. The first tap
        // turned the trail off, which means an unset trail counts as on.
        assertFalse(prefs.getBoolean("show_drawing", true));
        assertEquals(R.drawable.switch_off, icon(R.id.swShowGestureWhenDraw));
        tap(R.id.rltShowGestureWhenDraw);
        assertTrue(flag("show_drawing"));
    }

    @Test
    public void colourRowsStoreTheChosenColourUnderTheirOwnKey() {
        open();
        tap(R.id.rltGestureColor);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK is pressed without picking a swatch, and Color.RED is stored, so red is what the
        // dialog keeps when nothing is chosen.
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Color.RED, prefs.getInt("color_gesture", 0));
        assertFalse(dialog.isShowing());

        tap(R.id.rltColorDateTime);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Takes the fourth swatch in layout order.
        View swatch = swatches(dialog.getWindow().getDecorView()).get(3);
        swatch.performClick();
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The expected colour comes from the swatch's own background, so the test does not depend
        // on the palette values.
        int swatchColour = ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor();
        // The pick must differ from the default red, otherwise the stored value would not prove
        // the click took effect.
        assertNotEquals(Color.RED, swatchColour);
        assertEquals(swatchColour, prefs.getInt("color_date_time", 0));
        // The gesture colour stored earlier is untouched, because each row writes only its own
        // key.
        assertEquals(Color.RED, prefs.getInt("color_gesture", 0));
    }

    @Test
    public void firstLockShowsTheChosenClockColour() {
        open();
        tap(R.id.rltColorDateTime);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // All three clock labels on the lock (time, marker and day) take the stored colour.
        for (TextView label : previewClock()) {
            assertEquals(Color.RED, label.getCurrentTextColor());
        }
    }

    /** The colour dialog's swatches are plain views with click listeners. */
    private static List<View> swatches(View view) {
        List<View> found = new ArrayList<>();
        // An exact class match picks out plain views and skips subclasses such as the dialog's
        // buttons, which also have click listeners. The search is depth-first, so the list follows
        // child order.
        if (view.getClass() == View.class && view.hasOnClickListeners()) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(swatches(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void clockFormatDialogStoresTheCheckedFormat() throws InterruptedException {
        open();
        tap(R.id.rltDateFormat);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no format stored, the dialog opens with 24h checked.
        assertTrue(((RadioButton) dialog.findViewById(R.id.rdo24h)).isChecked());
        // Clicking a radio button alone stores the format and closes the dialog; there is no OK
        // step.
        press(dialog.findViewById(R.id.rdo12H));
        assertEquals("12h", prefs.getString("format_date", null));
        assertFalse(dialog.isShowing());
        TextView amPm = previewClock().get(1);
        LockOverlayTest.waitUntil(() -> amPm.length() > 0); // the lock sets the time off the main thread
        // The expected marker is today's AM or PM in the US locale, computed when the assertion
        // runs.
        assertEquals(new SimpleDateFormat("a", Locale.US).format(new Date()), amPm.getText().toString());

        tap(R.id.rltDateFormat);
        dialog = ShadowDialog.getLatestDialog();
        // Reopening the dialog shows the stored 12h format as checked.
        assertTrue(((RadioButton) dialog.findViewById(R.id.rdo12H)).isChecked());
        press(dialog.findViewById(R.id.rdo24h));
        assertEquals("24h", prefs.getString("format_date", null));
    }

    @Test
    public void soundAndVibrationSwitchesToggleAndVibrationGivesASample() {
        open();
        tap(R.id.rltLockSound);
        assertTrue(flag("enable_sound"));
        tap(R.id.rltLockSound);
        assertFalse(flag("enable_sound"));

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        tap(R.id.rltVibration);
        assertTrue(flag("enable_vibration") && shadowOf(vibrator).isVibrating());
        // Turning vibration on plays a 500 ms sample vibration.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        tap(R.id.rltVibration);
        assertFalse(flag("enable_vibration"));
    }

    @Test
    public void unlockTextDialogStoresTrimmedText() {
        open();
        tap(R.id.lnlSetTextSlide);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edtTextSlide);
        // Example: "  Swipe up  " is stored as "Swipe up", with the leading and trailing spaces
        // removed.
        field.setText("  Swipe up  ");
        press(dialog.findViewById(R.id.tv_Ok));
        assertEquals("Swipe up", prefs.getString("text_slide", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lockDelayDialogStoresSecondsAndKeepsThemOnEmptyField() {
        open();
        TextView label = main.findViewById(R.id.tv_timeLock);
        // With nothing stored, the row shows a delay of 0 seconds.
        assertEquals("0 s", label.getText().toString());
        tap(R.id.rltTimeLock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtTimeLock)).setText("30");
        press(dialog.findViewById(R.id.tv_OkTimelock));
        assertEquals(30, prefs.getInt("time_lock", 0));
        assertEquals("30 s", label.getText().toString());

        tap(R.id.rltTimeLock);
        dialog = ShadowDialog.getLatestDialog();
        // The second dialog is confirmed without typing anything. The stored 30 and its label
        // stay, and the dialog still closes.
        press(dialog.findViewById(R.id.tv_OkTimelock));
        assertEquals(30, prefs.getInt("time_lock", 0));
        assertEquals("30 s", label.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void galleryPickStoresThePictureAsWallpaper() {
        open();
        // Marks a built-in wallpaper first, so the test can later show that a gallery pick clears
        // that mark.
        SetWallpagerActivity builtIn = Robolectric.buildActivity(SetWallpagerActivity.class).setup().get();
        wallpaperItems(builtIn).getChildAt(1).performClick();
        assertEquals(1, markedWallpapers());
        // Read permission is granted before the row is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(R.id.rltWallpaper);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog.findViewById(R.id.tv_wallpager_from_gallery));
        // Keeps the pick request, so results can be fed back to the screen against the same
        // intent.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertFalse(dialog.isShowing());

        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "cat.jpg");
        picture.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        picture.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        // Inserts a JPEG row into the media store, so the picked Uri resolves to a file path under
        // DCIM.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);

        // A cancelled result stores nothing, even though it carries a Uri.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, new Intent().setData(picked));
        assertFalse(prefs.contains("path_wallpaper"));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        String path = prefs.getString("path_wallpaper", "");
        // The path is checked only for its folder, name start and extension, not for the exact
        // file name.
        assertTrue(path, path.contains("/DCIM/cat") && path.endsWith(".jpg"));
        // An id of "0" marks the wallpaper as coming from the gallery, and no built-in item stays
        // marked.
        assertEquals("0", prefs.getString("id_wallpaper", null));
        assertEquals("Completed!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, markedWallpapers());

        // A picked Uri with no row keeps the Uri's own path.
        Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99999);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals(gone.getPath(), prefs.getString("path_wallpaper", ""));
    }

    private static ViewGroup wallpaperItems(SetWallpagerActivity screen) {
        ViewGroup list = screen.findViewById(R.id.lvImagetoSelect);
        // Two levels below the list view is the group whose children are the item views, one per
        // wallpaper.
        return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }

    /** How many items of the built-in wallpaper list a newly opened SetWallpagerActivity marks. */
    private static int markedWallpapers() {
        // Builds a new screen on each call, so the count reflects what the preferences say, not a
        // screen already open.
        ViewGroup items = wallpaperItems(Robolectric.buildActivity(SetWallpagerActivity.class).setup().get());
        int marked = 0;
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i).findViewById(R.id.imgChecked).getVisibility() == View.VISIBLE) {
                marked++;
            }
        }
        return marked;
    }

    @Test
    public void previewStartsTheLockServiceOrShowsTheRunningOne() {
        open();
        tap(R.id.lnlPreview);
        // Preview sets the preview flag and starts ShowLettersLockService.
        assertTrue(flag("preview"));
        Intent service = is(ShowLettersLockService.class, shadowOf(app).getNextStartedService());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
        Robolectric.buildService(ShowLettersLockService.class, service).create().startCommand(0, 1);

        // After the flag is reset, the service built above still exists. A second tap sets the
        // flag again but starts no new service, and records "Yes" under viewservice_running.
        prefs.edit().putBoolean("preview", false).commit();
        tap(R.id.lnlPreview);
        assertTrue(flag("preview"));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Yes", prefs.getString("viewservice_running", null));
    }

    @Test
    public void shareAndPrivacyRowsOpenTheirScreens() {
        open();
        tap(R.id.rltShareWithFriend);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries this app's package as an id parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + app.getPackageName()));
        tap(R.id.rltPrivacyPolicy);
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // Only the https scheme of the privacy page is checked.
        assertEquals("https", policy.getData().getScheme());
    }

    /** Presses Back on a fresh settings screen; returns the dialog it showed, if any. */
    private Dialog back() {
        // ShadowDialog keeps the latest dialog across calls, so an unchanged reference means Back
        // showed no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // Unlike open, this does not clear the preferences, so each Back sees the flags that
        // earlier presses left behind.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown == before ? null : shown;
    }

    @Test
    public void backAsksForARatingUntilRated() {
        open();
        AlertDialog ask = (AlertDialog) back();
        // Declining does not set rate_app, so the next Back asks again.
        press(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(flag("rate_app"));

        ask = (AlertDialog) back();
        // While the question is showing, the activity is not finishing.
        assertFalse(main.isFinishing());
        press(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(flag("rate_app"));
        // Rating opens the market page for this package and sets rate_app.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());

        // Once rated, Back shows no dialog and finishes the screen.
        assertNull(back());
        assertTrue(main.isFinishing());
    }
}
