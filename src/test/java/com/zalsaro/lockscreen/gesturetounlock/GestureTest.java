/*
 * Robolectric tests of the gesture screens: setting a gesture from the main screen, checking the
 * passcode before setting one, checking the gesture before turning it or the lock off, changing
 * it, and making sure a new gesture replaces the old one. draw feeds a synthetic stroke to a
 * screen's gesture overlay and advances the clock until the overlay reports it, and storeGesture
 * writes the gesture file directly, as setting a gesture would. The tests share the
 * pre_letters_lock preferences and the gesture_store file in the app's files directory. setUp
 * clears a static gesture store by reflection so a store from one test does not reach the next.
 */
package com.zalsaro.lockscreen.gesturetounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalsaro.lockscreen.gesturetounlock.activitys.ChangesGestureActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.CheckGestureActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.CheckPasscodeToSetGestureActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.SetGestureActivity;
import com.zalsaro.lockscreen.gesturetounlock.services.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    // A drawn redraw is never point-for-point the same as the first drawing, so L2 is a slightly
    // different L (an exact copy makes android.gesture's cosine distance NaN).
    private static final int[][] L = {{100, 100}, {100, 400}, {300, 400}};
    /**
     * Used as the correct redraw of L; Z2 plays the same part for Z.
     */
    private static final int[][] L2 = {{104, 98}, {97, 406}, {303, 395}};
    /**
     * The wrong shape against L: four corners joined in a zigzag instead of one right angle.
     */
    private static final int[][] Z = {{100, 100}, {300, 100}, {100, 300}, {300, 300}};
    private static final int[][] Z2 = {{97, 103}, {305, 98}, {96, 304}, {302, 297}};

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
        // Lets any check for drawing over other apps pass.
        ShadowSettings.setCanDrawOverlays(true);
        // Frames advance with the clock, so a running animation can be watched step by step.
        ShadowChoreographer.setPaused(true);
        // The static store would keep the previous test's (deleted) storage folder.
        Field store = SetGestureActivity.class.getDeclaredField("sStore");
        // The field is private, hence setAccessible; nulling it means the next screen does not
        // reuse the previous test's store.
        store.setAccessible(true);
        store.set(null, null);
    }

    /** Draws the shape on the screen's gesture overlay; returns the largest shake of tvWrongGesture. */
    private static float draw(Activity a, int[][] pts) {
        View overlay = a.findViewById(R.id.gestures);
        long t = SystemClock.uptimeMillis();
        // The DOWN is sent at the first point; later events use a time that advances 10 ms per
        // step as both down and event time.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pts[0][0], pts[0][1], 0));
        for (int i = 1; i < pts.length; i++) {
            for (int s = 1; s <= 20; s++) {
                t += 10;
                // Interpolates 20 evenly spaced points per segment, 10 ms apart: for L's first
                // segment step s sits at (100, 100 + 300 * s / 20), so s = 1 gives y = 115, and
                // L's two segments take 40 moves over 400 ms.
                overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                        pts[i - 1][0] + (pts[i][0] - pts[i - 1][0]) * s / 20f,
                        pts[i - 1][1] + (pts[i][1] - pts[i - 1][1]) * s / 20f, 0));
            }
        }
        int[] end = pts[pts.length - 1];
        // The UP comes at the last point, with the same time as the last move.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, end[0], end[1], 0));
        float shake = 0;
        View msg = a.findViewById(R.id.tvWrongGesture);
        // 60 steps of 20 ms advance 1.2 s, enough for the fade and the wrong-gesture shake; the
        // largest horizontal offset seen is recorded.
        for (int i = 0; i < 60; i++) { // the overlay reports the gesture after its fade (~600 ms)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            shake = Math.max(shake, Math.abs(msg.getTranslationX()));
        }
        return shake;
    }

    /** The gesture store as a set gesture leaves it. */
    private static void storeGesture(int[][] pts) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < pts.length; i++) {
            // Each point gets a timestamp 200 ms after the previous one.
            points.add(new GesturePoint(pts[i][0], pts[i][1], i * 200L));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        GestureLibrary lib = GestureLibraries.fromFile(storeFile());
        // set_gesture_save is the entry name the screens read; save writes the file and returns
        // false if it fails.
        lib.addGesture("set_gesture_save", gesture);
        assertTrue(lib.save());
    }

    private static File storeFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "gesture_store");
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the screen under test started the expected activity before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Builds a fresh MainActivity, clicks the row and returns the activity it started, or null if
     * none was started.
     */
    private Intent clickOnMain(int rowId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * A wrong drawing must show tvWrongGesture, shake it by more than 5 pixels, vibrate for 500 ms
     * and leave the screen open.
     */
    private void assertWrong(Activity a, int[][] pts) {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        float shake = draw(a, pts);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvWrongGesture).getVisibility());
        assertTrue("tvWrongGesture shakes", shake > 5);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertFalse(a.isFinishing());
    }

    @Test
    public void setGestureFromSettings() {
        // Granted so a missing storage permission cannot stop the flow; the file must still stay
        // out of shared storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set beforehand so the test can see that setting a gesture turns the keypad off.
        prefs.edit().putBoolean("enable_keypad", true).commit();
        SetGestureActivity set = open(SetGestureActivity.class, clickOnMain(R.id.rltEnableGesture));

        // The first drawing is saved right away, and the title then asks for a redraw.
        draw(set, L);
        assertEquals(app.getString(R.string.redraw_new_gesture),
                ((TextView) set.findViewById(R.id.tvPassword)).getText().toString());
        GestureLibrary saved = GestureLibraries.fromFile(storeFile());
        assertTrue(saved.load());
        assertTrue(saved.getGestureEntries().contains("set_gesture_save"));
        assertFalse("not in shared storage",
                new File(Environment.getExternalStorageDirectory(), "gesture_store").exists());

        // A different shape as the redraw is refused and does not enable the gesture.
        assertWrong(set, Z);
        assertFalse(prefs.getBoolean("enable_gesture", false));

        // The matching redraw turns gesture and lock on and passcode and keypad off, starts
        // LockScreenService and closes the screen.
        draw(set, L2);
        assertTrue(prefs.getBoolean("enable_gesture", false));
        assertTrue(prefs.getBoolean("enable_lock", false));
        assertFalse(prefs.getBoolean("enable_pass", true));
        assertFalse(prefs.getBoolean("enable_keypad", true));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(set.isFinishing());
    }

    @Test
    public void setGestureAfterPasscodeCheck() {
        // With a passcode set, the gesture row leads to the passcode check instead of straight to
        // SetGestureActivity.
        prefs.edit().putBoolean("enable_pass", true).putBoolean("enable_keypad", true)
                .putString("type_pass_save", "alphanumeric").putString("pass_save", "ab12").commit();
        CheckPasscodeToSetGestureActivity check =
                open(CheckPasscodeToSetGestureActivity.class, clickOnMain(R.id.rltEnableGesture));
        TextView field = check.findViewById(R.id.edtPass);

        // One character off: a toast asks again and nothing is started.
        field.setText("ab13");
        check.findViewById(R.id.tvDone).performClick();
        assertEquals(app.getString(R.string.input_again), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(check).getNextStartedActivity());

        field.setText("ab12");
        check.findViewById(R.id.tvDone).performClick();
        // The right code opens SetGestureActivity and closes the check screen.
        open(SetGestureActivity.class, shadowOf(check).getNextStartedActivity());
        assertTrue(check.isFinishing());
    }

    @Test
    public void turnGestureOrLockOffAfterGestureCheck() {
        // A gesture is already saved, so the row now leads to the gesture check.
        storeGesture(L);
        prefs.edit().putBoolean("enable_gesture", true).putBoolean("enable_lock", true).commit();
        Intent intent = clickOnMain(R.id.rltEnableGesture);
        // The extra tells CheckGestureActivity which switch a correct gesture turns off; the
        // gesture row sends dis_gesture.
        assertEquals("dis_gesture", intent.getStringExtra("enable_lock"));
        CheckGestureActivity check = open(CheckGestureActivity.class, intent);

        assertWrong(check, Z);
        assertTrue(prefs.getBoolean("enable_gesture", false));

        draw(check, L2);
        assertFalse(prefs.getBoolean("enable_gesture", true));
        assertTrue("the gesture row leaves the lock on", prefs.getBoolean("enable_lock", false));
        // No service is stopped, because only the gesture switch changes here.
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(check.isFinishing());

        prefs.edit().putBoolean("enable_gesture", true).commit();
        // From the lock row the same correct gesture also turns the lock off and stops
        // LockScreenService.
        check = open(CheckGestureActivity.class, clickOnMain(R.id.lnlSetLockscreen));
        draw(check, L2);
        assertFalse(prefs.getBoolean("enable_gesture", true));
        assertFalse(prefs.getBoolean("enable_lock", true));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(check.isFinishing());
    }

    @Test
    public void changeGestureAfterGestureCheck() {
        // With no gesture set, the change row starts nothing and only shows a toast.
        assertNull(clickOnMain(R.id.rltChangeEnableGesture));
        assertEquals("Enable gesture lock!", ShadowToast.getTextOfLatestToast());

        storeGesture(L);
        prefs.edit().putBoolean("enable_gesture", true).commit();
        ChangesGestureActivity change =
                open(ChangesGestureActivity.class, clickOnMain(R.id.rltChangeEnableGesture));

        // A wrong gesture keeps the change screen open and starts nothing.
        assertWrong(change, Z);
        assertNull(shadowOf(change).getNextStartedActivity());

        draw(change, L2);
        open(SetGestureActivity.class, shadowOf(change).getNextStartedActivity());
        assertTrue(change.isFinishing());
    }

    @Test
    public void newGestureReplacesTheOldOne() {
        // Each pair is a first drawing and its redraw; the second round sets Z over L.
        for (int[][][] shape : new int[][][][]{{L, L2}, {Z, Z2}}) { // set L, then change it to Z
            SetGestureActivity set = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
            draw(set, shape[0]);
            draw(set, shape[1]);
            assertTrue(set.isFinishing());
        }
        // A check screen built directly, with the dis_gesture extra.
        Intent intent = new Intent(app, CheckGestureActivity.class).putExtra("enable_lock", "dis_gesture");
        CheckGestureActivity check = Robolectric.buildActivity(CheckGestureActivity.class, intent).setup().get();
        // L2 matched L in the other tests, so a refusal here shows that only Z is stored now.
        draw(check, L2);
        assertEquals("the old gesture is refused", View.VISIBLE,
                check.findViewById(R.id.tvWrongGesture).getVisibility());
        // The refused gesture leaves the gesture switch on.
        assertTrue(prefs.getBoolean("enable_gesture", false));
    }
}
