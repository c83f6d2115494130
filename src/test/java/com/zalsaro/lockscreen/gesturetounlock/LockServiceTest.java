/*
 * Robolectric tests drive the lock-screen flow through the "pre_letters_lock" preferences, runtime
 * broadcasts and the main looper's virtual clock. startLock writes enable_lock and time_lock, then
 * creates and starts LockScreenService. Each test then sends screen-on, screen-off or boot intents
 * and advances the looper to see whether ShowLettersLockService and ControlLockMainActivity were
 * requested. Robolectric records start requests without running them, so assertLockStarted takes
 * the queued intents and builds the overlay service itself. Later steps then act on that service's
 * static instance.
 */
package com.zalsaro.lockscreen.gesturetounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.zalsaro.lockscreen.gesturetounlock.activitys.ControlLockMainActivity;
import com.zalsaro.lockscreen.gesturetounlock.reservices.CatchOnOffScreen;
import com.zalsaro.lockscreen.gesturetounlock.services.LockScreenService;
import com.zalsaro.lockscreen.gesturetounlock.services.ShowLettersLockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** LockScreenService, CatchOnOffScreen and ControlLockMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    /**
     * JUnit makes a new test instance for each test method, so this field is read again for every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Static fields are not reset between tests, so the overlay service reference left by an
        // earlier test is cleared before anything reads getInstance().
        ShowLettersLockService.showLockscreenService = null;
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
    }

    /**
     * Tests seed lock settings in this preference file before starting components, then read back
     * flags such as viewservice_running.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
    }

    /**
     * Runs every runnable posted to the main looper that falls due within ms of virtual time, so
     * delayed lock starts only fire here; with time_lock 5, idle(4900) leaves the 5000 ms deadline
     * unreached and a further idle(200) crosses it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The CatchOnOffScreen registered at runtime for screen off (the manifest one has boot only). */
    private CatchOnOffScreen registeredCatcher() {
        // Requiring both screen-off and screen-on actions picks the receiver the service
        // registered and skips any other CatchOnOffScreen; null means nothing is listening.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof CatchOnOffScreen
                    && w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)
                    && w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)) {
                return (CatchOnOffScreen) w.getBroadcastReceiver();
            }
        }
        return null;
    }

    /** The phone-state listeners registered for the given events. */
    static List<Object> phoneListeners(int events) throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // getListenersForFlags is not public on the shadow, so it is found by reflection and made
        // accessible; getDeclaredMethod throws NoSuchMethodException if the shadow has no such
        // method.
        java.lang.reflect.Method registered = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        registered.setAccessible(true);
        List<Object> listeners = new ArrayList<>();
        // The result is used only as an Iterable and copied, so callers can count the listeners
        // for an event mask.
        for (Object listener : (Iterable<?>) registered.invoke(shadowOf(phone), events)) {
            listeners.add(listener);
        }
        return listeners;
    }

    static boolean keyguardEnabled() {
        KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // Reads a fresh lock named "probe"; the assertions rely on the shadow reporting the
        // enabled state that the service's own keyguard lock left.
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(km.newKeyguardLock("probe"));
        return lock.isEnabled();
    }

    /** Starts LockScreenService with the lock on and the given delay in seconds. */
    private ServiceController<LockScreenService> startLock(int seconds) {
        // commit writes synchronously, so the settings are in place before the service is built;
        // seconds becomes the screen-off delay, and 0 lets the lock start on the next idle.
        prefs().edit().putBoolean("enable_lock", true).putInt("time_lock", seconds).commit();
        // Runs onCreate and then onStartCommand, with flags 0 and start id 1.
        return Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
    }

    /** Checks that the lock service and ControlLockMainActivity were asked for; returns the activity intent. */
    private Intent assertLockStarted() {
        // Each getNext call removes the intent it returns, so this helper consumes exactly one
        // service request and one activity request.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ShowLettersLockService.class.getName(), service.getComponent().getClassName());
        Intent activity = shadowOf(app).getNextStartedActivity();
        assertEquals(ControlLockMainActivity.class.getName(), activity.getComponent().getClassName());
        // Starting an activity from a service or receiver context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((activity.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The host's part: build the service the app asked for.
        Robolectric.buildService(ShowLettersLockService.class, service).create().startCommand(0, 1);
        return activity;
    }

    /**
     * The queues are consumed as they are read, so this sees only requests made after the last
     * assertLockStarted or getNext call.
     */
    private void assertNothingStarted() {
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockServiceTurnsKeyguardOffAndListensOnlyWhenLockEnabled() {
        // The preferences hold no enable_lock yet, so starting the service must register no screen
        // receiver and leave the keyguard enabled.
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        assertNull(registeredCatcher());
        assertTrue(keyguardEnabled());

        // With the lock on, the service publishes itself as the instance, registers the screen
        // receiver and disables the keyguard.
        ServiceController<LockScreenService> service = startLock(0);
        assertSame(service.get(), LockScreenService.getInstance());
        assertTrue(registeredCatcher() != null);
        assertFalse(keyguardEnabled());

        // Destroying the service must undo both: unregister the receiver and re-enable the
        // keyguard.
        service.destroy();
        assertNull(registeredCatcher());
        assertTrue(keyguardEnabled());
    }

    @Test
    public void screenOffShowsLockAfterDelayThenReusesRunningOverlay() {
        // A 5 s delay: 4900 ms stays before the deadline, and 4900 + 200 = 5100 ms passes it.
        startLock(5);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(4900);
        assertNothingStarted();
        idle(200);
        assertLockStarted();

        // Hiding the overlay should record viewservice_running "No"; the 600 ms idle runs anything
        // the hide posted to the main looper before the flag is read.
        ShowLettersLockService.getInstance().visibleLock(false);
        idle(600);
        assertEquals("No", prefs().getString("viewservice_running", ""));
        // The static pager's root view is the overlay window, so its visibility shows whether the
        // lock is on screen.
        View pager = ShowLettersLockService.vpg_layout_lockscreen_bettery;
        View overlay = pager.getRootView();
        assertEquals(View.GONE, overlay.getVisibility());

        // A second screen-off with the overlay already built reuses it: after 5100 ms no service
        // start is queued, only the activity, and the same root view turns visible with the flag
        // back at "Yes".
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(5100);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(ControlLockMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Yes", prefs().getString("viewservice_running", ""));
    }

    @Test
    public void screenOnBeforeDelayCancelsPendingLock() {
        // Screen-on at 2000 ms, inside the 5 s delay, and then idling 10 s, far past the deadline,
        // proves the pending start was removed rather than delayed.
        startLock(5);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(2000);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(10000);
        assertNothingStarted();
    }

    @Test
    public void bootShowsLockAtOnceOnlyWhenLockEnabled() {
        // With the lock off, neither boot nor a screen-off on fresh receivers starts anything,
        // even after 6000 ms, beyond the 5 s delay.
        prefs().edit().putBoolean("enable_lock", false).putInt("time_lock", 5).commit();
        new CatchOnOffScreen().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        CatchOnOffScreen off = new CatchOnOffScreen();
        off.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        idle(6000);
        assertNothingStarted();

        prefs().edit().putBoolean("enable_lock", true).commit();
        // With the lock on, boot requests the lock at once, with no idle needed; QUICKBOOT_POWERON
        // with the overlay hidden then reuses it, setting "Yes" and starting only the activity.
        new CatchOnOffScreen().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertLockStarted();
        ShowLettersLockService.getInstance().visibleLock(false);
        new CatchOnOffScreen().onReceive(app, new Intent("android.intent.action.QUICKBOOT_POWERON"));
        assertEquals("Yes", prefs().getString("viewservice_running", ""));
        assertEquals(ControlLockMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenOffDuringCallDoesNotLock() throws Exception {
        // Three screen-on broadcasts followed by idle(0) must still leave exactly one call-state
        // listener, so repeated screen-ons do not stack listeners.
        startLock(0);
        for (int i = 0; i < 3; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        }
        idle(0);
        assertEquals("one call listener for the receiver", 1,
                phoneListeners(PhoneStateListener.LISTEN_CALL_STATE).size());
        // While the phone rings, a screen-off with delay 0 must request nothing, even after 1000
        // ms.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1000);
        assertNothingStarted();
    }

    @Test
    public void lockActivityStaysOverKeyguardWhileLockShowsAndClosesWhenHidden() {
        // The first lock, then a hide, then a second screen-off give an activity intent started
        // while the overlay already exists.
        startLock(0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertLockStarted();
        ShowLettersLockService.getInstance().visibleLock(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<ControlLockMainActivity> lock =
                Robolectric.buildActivity(ControlLockMainActivity.class, intent).setup();
        // FLAG_SHOW_WHEN_LOCKED lets the activity window appear above the keyguard.
        assertTrue((lock.get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertFalse(lock.get().isFinishing());
        assertSame(lock.get(), ControlLockMainActivity.getInstance());

        // Hiding the overlay between pause and resume makes the activity finish on resume and
        // clear its static instance.
        lock.pause();
        ShowLettersLockService.getInstance().visibleLock(false);
        lock.resume();
        assertTrue(lock.get().isFinishing());
        assertNull(ControlLockMainActivity.getInstance());
    }

    /** Fault: the first lock (overlay created by the screen-off) never records viewservice_running "Yes". */
    @Test
    public void lockActivityStaysOnFirstLockAfterServiceStart() {
        // Builds the activity for the very first lock after the service starts, with no earlier
        // hide or reuse, and expects setup to leave it running.
        startLock(0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        Intent intent = assertLockStarted();
        ControlLockMainActivity lock = Robolectric.buildActivity(ControlLockMainActivity.class, intent).setup().get();
        assertFalse(lock.isFinishing());
    }
}
