/*
 * Robolectric tests of the lock overlay that ShowLettersLockService puts over the screen: what it
 * shows, its status row, how its vertical pager unlocks, the gesture and passcode pages, and the
 * quick launches of ControlSmartActivity with their return to the lock. startOverlay follows the
 * app's own path: the lock is switched on, LockScreenService is started, a screen-off broadcast is
 * sent, and the overlay service is built from the service intent started after it. The helpers
 * reach the overlay through the service's static pager and the layouts' static views, so setUp
 * resets static singletons that would otherwise carry over from earlier tests. Most checks advance
 * the main looper by a fixed time so animations and posted work can finish.
 */
package com.zalsaro.lockscreen.gesturetounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.lockscreen.gesturetounlock.activitys.ControlLockMainActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.ControlSmartActivity;
import com.zalsaro.lockscreen.gesturetounlock.customview.ANumber;
import com.zalsaro.lockscreen.gesturetounlock.layouts.LockScreenLayout;
import com.zalsaro.lockscreen.gesturetounlock.layouts.PasscodeScreenLayout;
import com.zalsaro.lockscreen.gesturetounlock.services.LockScreenService;
import com.zalsaro.lockscreen.gesturetounlock.services.ShowLettersLockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The lock overlay, its pages, and the quick launches of ControlSmartActivity. */
@RunWith(RobolectricTestRunner.class)
public class LockOverlayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app reads; each test writes the switches it needs before
     * starting the overlay.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        // App singletons outlive a test in the sandbox.
        ShowLettersLockService.showLockscreenService = null;
        // The activity's static instance is private, so it is cleared by reflection.
        Field smart = ControlSmartActivity.class.getDeclaredField("mControlSmartActivity");
        smart.setAccessible(true);
        smart.set(null, null);
        // An empty operator name, which the status row is expected to show as No SIM until a name
        // is set.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lock on, screen off, then the host builds the overlay service the app asked for. */
    private ShowLettersLockService startOverlay() {
        prefs.edit().putBoolean("enable_lock", true).commit();
        // startCommand(0, 1): no flags, start id 1.
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        screenOff();
        Intent i = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ShowLettersLockService.class, i).create().startCommand(0, 1);
        // idle(0) runs only work that is already due, such as what the new service posted.
        idle(0);
        return ShowLettersLockService.getInstance();
    }

    /** Sends a screen off; returns the ControlLockMainActivity intent the app started. */
    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // 100 ms gives the screen-off handling time to run; the result is null if no activity was
        // started.
        idle(100);
        return shadowOf(app).getNextStartedActivity();
    }

    private static View overlay() {
        // The pager's root view is the overlay window's top view, whose visibility and layout
        // params the tests read.
        return ShowLettersLockService.vpg_layout_lockscreen_bettery.getRootView();
    }

    private static int shown() {
        return overlay().getVisibility();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int page() {
        return ShowLettersLockService.vpg_layout_lockscreen_bettery.getCurrentItem();
    }

    private static void scrollTo(int page) {
        // With smooth scrolling off the pager jumps straight to the page, and idle(0) then runs
        // what the page change posted.
        ShowLettersLockService.vpg_layout_lockscreen_bettery.setCurrentItem(page, false);
        idle(0);
    }

    /** A finger dragged down the pager (towards page 0). */
    private static void dragDown() {
        // Eleven events 20 ms apart, starting at y = 10 and moving down height / 12 per step; the
        // UP stays at the last move's height because i = 11 is clamped to 10, so a 1200-pixel
        // pager is dragged from 10 to 1010. The tests use it to show that paging is off.
        View pager = ShowLettersLockService.vpg_layout_lockscreen_bettery;
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, step = pager.getHeight() / 12f;
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, 10 + Math.min(i, 10) * step, 0));
        }
        // One second lets any page change settle before the page is read.
        idle(1000);
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, sleeping 20 ms and advancing the looper 10 ms each round, for
        // work done on other threads; when time runs out it returns quietly and leaves the next
        // assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(10);
        }
    }

    private static Gesture gesture(float... xy) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            // i moves in steps of 2, so consecutive points are 20 ms apart: 0, 20, 40 and so on.
            points.add(new GesturePoint(xy[i], xy[i + 1], i * 10L));
        }
        Gesture g = new Gesture();
        g.addStroke(new GestureStroke(points));
        return g;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    @Test
    public void overlayShowsWallpaperClockAndDate() throws Exception {
        // Taken before and after the overlay starts, so a minute change in between does not fail
        // the check.
        String before = now("H:mm");
        startOverlay();
        int flags = ((WindowManager.LayoutParams) overlay().getLayoutParams()).flags;
        int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        assertEquals(fullScreen, flags & fullScreen);
        // The flag must be absent so the overlay can take keyboard focus for the passcode field.
        assertEquals("focusable for the passcode field", 0, flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ImageView wallpaper = overlay().findViewById(R.id.img_backgroundLockScreen);
        assertEquals(R.drawable.letters_05, shadowOf(wallpaper.getDrawable()).getCreatedFromResId());
        waitUntil(() -> LockScreenLayout.txv_layout_unlock_time.length() > 0);
        String time = LockScreenLayout.txv_layout_unlock_time.getText().toString();
        assertTrue(time, time.equals(before) || time.equals(now("H:mm")));
        // The clock is in 24-hour form by default, so the AM/PM text stays empty until format_date
        // becomes 12h.
        assertEquals("", LockScreenLayout.txv_layout_unlock_am.getText().toString());
        assertEquals(now("EEEE, MMMM d"), LockScreenLayout.txv_layout_unlock_day.getText().toString());

        prefs.edit().putString("format_date", "12h").commit();
        // TIME_TICK makes the overlay redraw the clock with the new format.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitUntil(() -> LockScreenLayout.txv_layout_unlock_am.length() > 0);
        assertEquals(now("a"), LockScreenLayout.txv_layout_unlock_am.getText().toString());

        // A wallpaper picked in SetWallpagerActivity (an asset name) replaces the default.
        prefs.edit().putString("id_wallpaper", "letters_wallpapers/wallpaper_2.png").commit();
        // A newly created service loads the chosen asset instead of the default drawable.
        Robolectric.buildService(ShowLettersLockService.class).create();
        ImageView picked = overlay().findViewById(R.id.img_backgroundLockScreen);
        waitUntil(() -> picked.getDrawable() != null);
        assertNotEquals(R.drawable.letters_05, shadowOf(picked.getDrawable()).getCreatedFromResId());
    }

    private long serviceReceivers() {
        // Counts registered receivers whose class is declared inside ShowLettersLockService, to
        // check that destroy unregisters them.
        return shadowOf(app).getRegisteredReceivers().stream().filter(receiver ->
                receiver.getBroadcastReceiver().getClass().getEnclosingClass() == ShowLettersLockService.class).count();
    }

    @Test
    public void statusRowFollowsBatteryChargingAirplaneSignalBluetoothAndOperator() throws Exception {
        startOverlay();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An RSSI of -97 dBm must show the wave_2 icon.
        shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-97).build())).build());
        ImageView wave = overlay().findViewById(R.id.wave);
        assertEquals(R.drawable.wave_2, shadowOf(wave.getDrawable()).getCreatedFromResId());
        assertEquals("No SIM", text(overlay(), R.id.tv_mobi));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Airplane mode is written to settings before the broadcast, so the receiver reads it as
        // on.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(0);
        assertEquals("57%", text(overlay(), R.id.tv_batter));
        assertEquals(VISIBLE, overlay().findViewById(R.id.img_charging).getVisibility());
        assertEquals(VISIBLE, overlay().findViewById(R.id.img_plane).getVisibility());
        // In airplane mode the operator text is hidden.
        assertEquals(GONE, overlay().findViewById(R.id.tv_mobi).getVisibility());
        assertEquals(VISIBLE, overlay().findViewById(R.id.img_bluetooth).getVisibility());

        shadowOf(phone).setSimOperatorName("Mobi");
        int events = PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
        // Baseline counts taken before one more service is created, compared again after it is
        // destroyed.
        int listeners = LockServiceTest.phoneListeners(events).size();
        long receivers = serviceReceivers();
        ServiceController<ShowLettersLockService> last = Robolectric.buildService(ShowLettersLockService.class).create();
        // A newly created service reads the operator name set just before.
        assertEquals("Mobi", text(overlay(), R.id.tv_mobi));

        // Destroyed, the overlay service leaves no receiver or phone listener of its own behind.
        last.destroy();
        assertEquals(receivers, serviceReceivers());
        assertEquals(listeners, LockServiceTest.phoneListeners(events).size());
    }

    @Test
    public void slidingToPageZeroUnlocksWithoutPasscode() {
        startOverlay();
        assertEquals(1, page());
        // Page 0 unlocks without a passcode: the running flag turns No at once, and the overlay
        // hides after the 500 ms wait.
        ShowLettersLockService.vpg_layout_lockscreen_bettery.setCurrentItem(0, false);
        assertEquals("No", prefs.getString("viewservice_running", ""));
        assertEquals(VISIBLE, shown());
        idle(500);
        assertEquals(GONE, shown());
    }

    @Test
    public void gestureTurnsPagingOffAndOnlyTheRightGestureUnlocks() {
        ShowLettersLockService service = startOverlay();
        // Hides the overlay, so the next screen-off shows it again with the gesture just saved.
        service.visibleLock(false);
        idle(600);
        // A gesture saved while the overlay runs is used from the next lock (visibleLock(true)).
        GestureLibrary lib = GestureLibraries.fromFile(new File(app.getFilesDir(), "gesture_store"));
        // The saved gesture runs across, back down-left, and across again.
        lib.addGesture("set_gesture_save", gesture(0, 0, 100, 0, 0, 100, 100, 100)); // a "Z"
        assertTrue(lib.save());
        prefs.edit().putBoolean("enable_gesture", true).commit();
        screenOff();
        // With a gesture set, dragging does not page, so the overlay stays on page 1.
        dragDown();
        assertEquals(1, page());
        assertEquals(VISIBLE, shown());

        // A single diagonal is refused: the overlay stays and the phone vibrates for 500 ms.
        service.onGesturePerformed(ShowLettersLockService.gestures, gesture(0, 100, 100, 0));
        idle(600);
        assertEquals(VISIBLE, shown());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The saved Z with its first point moved 5 pixels, accepted: the overlay hides and the
        // running flag turns No.
        service.onGesturePerformed(ShowLettersLockService.gestures, gesture(0, 5, 100, 0, 0, 100, 100, 100));
        idle(600);
        assertEquals(GONE, shown());
        assertEquals("No", prefs.getString("viewservice_running", ""));

        // An overlay created with a gesture set has paging off from the start.
        Robolectric.buildService(ShowLettersLockService.class).create();
        idle(0);
        dragDown();
        // Still page 1, because paging was off from creation.
        assertEquals(1, page());
    }

    @Test
    public void gestureTrailColourFollowsShowDrawing() {
        prefs.edit().putBoolean("enable_gesture", true).commit();
        ShowLettersLockService service = startOverlay();
        // Yellow is the trail colour while show_drawing and color_gesture are unset.
        assertEquals(Color.YELLOW, ShowLettersLockService.gestures.getGestureColor());
        prefs.edit().putBoolean("show_drawing", false).commit();
        service.visibleLock(false);
        screenOff();
        // With show_drawing false the trail colour is 0, fully transparent, so the drawing does
        // not show.
        assertEquals(0, ShowLettersLockService.gestures.getGestureColor());
        prefs.edit().putBoolean("show_drawing", true).putInt("color_gesture", Color.RED).commit();
        screenOff();
        // color_gesture is used once drawing is shown again.
        assertEquals(Color.RED, ShowLettersLockService.gestures.getGestureColor());
        prefs.edit().putBoolean("show_drawing", false).commit();
        Robolectric.buildService(ShowLettersLockService.class).create();
        // A newly created service applies show_drawing as well.
        assertEquals(0, ShowLettersLockService.gestures.getGestureColor());
    }

    /**
     * Clicks, in order, the ANumber key whose number equals each character, through the page's own
     * listeners.
     */
    private static void press(String digits) {
        ViewGroup keypad = PasscodeScreenLayout.getInstance().findViewById(R.id.lnlKeypad);
        for (char d : digits.toCharArray()) {
            for (int r = 0; r < keypad.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) keypad.getChildAt(r);
                for (int k = 0; k < row.getChildCount(); k++) {
                    if (row.getChildAt(k) instanceof ANumber && ((ANumber) row.getChildAt(k)).getNumber().equals("" + d)) {
                        row.getChildAt(k).performClick();
                    }
                }
            }
        }
    }

    /**
     * The resource id of the i-th dot's drawable, which tells a filled dot from an empty one.
     */
    private static int dot(ViewGroup dots, int i) {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void passcodePageUnlocksOnlyWithTheRightCode() {
        prefs.edit().putBoolean("enable_pass", true).putString("type_pass_save", "digit_4")
                .putString("pass_save", "1234").commit();
        // The overlay is hidden so the next screen-off shows it again and starts the lock
        // activity, which is built to see whether it finishes.
        startOverlay().visibleLock(false);
        idle(600);
        ControlLockMainActivity lockActivity =
                Robolectric.buildActivity(ControlLockMainActivity.class, screenOff()).setup().get();
        // With a passcode set, page 0 shows the keypad page instead of unlocking.
        scrollTo(0);
        idle(600);
        assertEquals(VISIBLE, shown());
        assertEquals("Yes", prefs.getString("viewservice_running", ""));
        PasscodeScreenLayout passcode = PasscodeScreenLayout.getInstance();
        ViewGroup dots = passcode.findViewById(R.id.lnlImageDot);
        // digit_4 shows four dots and hides the 5th and 6th.
        assertEquals(GONE, dots.getChildAt(4).getVisibility());
        assertEquals(GONE, dots.getChildAt(5).getVisibility());

        press("123");
        assertEquals(R.drawable.fill_circle_number, dot(dots, 2));
        // The 4th digit makes 1235, checked at once: it is wrong, so the title changes and every
        // dot empties.
        press("5");
        assertEquals("Wrong passcode, input again", text(passcode, R.id.tvTitle));
        assertEquals(R.drawable.line_black, dot(dots, 0));
        idle(600);
        assertEquals(VISIBLE, shown());
        assertFalse(lockActivity.isFinishing());

        // The right code unlocks, hides the overlay and finishes the lock activity.
        press("1234");
        idle(600);
        assertEquals(GONE, shown());
        assertTrue(lockActivity.isFinishing());
    }

    /** Scrolls to the camera page and builds the ControlSmartActivity it starts. */
    private ControlSmartActivity openCameraPage() {
        startOverlay();
        // Page 2 starts ControlSmartActivity with key_start iphone_camera, and the overlay hides
        // for it.
        scrollTo(2);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ControlSmartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("iphone_camera", intent.getStringExtra("key_start"));
        ControlSmartActivity smart = Robolectric.buildActivity(ControlSmartActivity.class, intent).setup().get();
        idle(600);
        assertEquals(GONE, shown());
        return smart;
    }

    @Test
    public void cameraPageLaunchesCameraAndLockReturnsWithResult() {
        ControlSmartActivity smart = openCameraPage();
        ShadowActivity.IntentForResult camera = shadowOf(smart).getNextStartedActivityForResult();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.intent.getAction());
        // Any result from the camera, here cancelled (code 0) with no data, brings the lock back
        // on page 1.
        shadowOf(smart).receiveResult(camera.intent, 0, null);
        idle(600);
        assertEquals(VISIBLE, shown());
        assertEquals(1, page());
        assertTrue(smart.isFinishing());
    }

    @Test
    public void homeKeyShowsLockAgainAndFinishesQuickLaunch() {
        ControlSmartActivity smart = openCameraPage();
        // A home key press arrives as the close-system-dialogs broadcast; it brings the lock back
        // and ends the quick launch.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(600);
        assertEquals(VISIBLE, shown());
        assertTrue(smart.isFinishing());
    }

    @Test
    public void musicAndFlightModeKeysLaunchOnceAndLockReturnsWithResult() {
        startOverlay();
        // Both keys follow the same path: one launch for result, overlay hidden, then shown again
        // when the result comes back.
        for (String key : new String[] {"music", "filghtmode"}) {
            ControlSmartActivity smart = Robolectric.buildActivity(ControlSmartActivity.class,
                    new Intent(app, ControlSmartActivity.class).putExtra("key_start", key)).setup().get();
            Intent launched = shadowOf(smart).getNextStartedActivity();
            assertNull(key + " launched once", shadowOf(smart).getNextStartedActivity());
            // The launch must not carry FLAG_ACTIVITY_NEW_TASK, which would make the platform
            // cancel the result at once.
            assertEquals(0, launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            idle(600);
            assertEquals(GONE, shown());
            shadowOf(smart).receiveResult(launched, 0, null);
            idle(600);
            assertEquals(VISIBLE, shown());
            assertTrue(smart.isFinishing());
        }
    }

    @Test
    public void unknownKeyLaunchesNothingAndKeepsLock() {
        startOverlay();
        Robolectric.buildActivity(ControlSmartActivity.class,
                new Intent(app, ControlSmartActivity.class).putExtra("key_start", "nothing")).setup();
        idle(600);
        // An unknown key starts nothing, and the overlay stays shown.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(VISIBLE, shown());
    }
}
