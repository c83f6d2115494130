/*
 * Robolectric tests for the splash screen and the permission screen. Time is advanced in 10 ms
 * looper steps, so delayed posts and animation frames run in order. splashNext checks that the
 * splash waits past 1100 ms but no more than 1200 ms before finishing and starting the next
 * screen: the permission screen on first run, and MainActivity once Start was accepted there. The
 * permission tests switch the overlay permission through ShadowSettings and read each row's
 * right-hand icon to see whether it shows as granted.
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
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.zalsaro.lockscreen.gesturetounlock.activitys.FlashScreenActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** The splash and the permission screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndPermissionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Advances the clock in 10 ms steps, so that each animation frame on the way runs. */
    private static void idle(long ms) {
        // For example, idle(1100) runs 110 steps of 10 ms.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static int rightIcon(Activity a, int id) {
        // Index 2 of the compound drawables is the right-hand one, where each row shows its
        // granted or not-granted icon.
        return shadowOf(((TextView) a.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    /** Follows the splash after 1200 ms; returns the screen it opened. */
    private Intent splashNext() {
        FlashScreenActivity splash = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
        idle(1100);
        // peek does not consume the intent, so the getNext call below still returns the same one.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(100);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensPermissionScreenFirstAndMainScreenAfterStart() {
        Intent next = splashNext();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());

        // With overlay permission granted, Start opens MainActivity and finishes the permission
        // screen.
        ShadowSettings.setCanDrawOverlays(true);
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        permission.findViewById(R.id.tvStart).performClick();
        Intent main = shadowOf(permission).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(permission.isFinishing());
        Robolectric.buildActivity(MainActivity.class, main).setup();

        // A second splash now goes straight to MainActivity, using the state left by the accepted
        // Start.
        assertEquals(MainActivity.class.getName(), splashNext().getComponent().getClassName());
    }

    @Test
    public void overlayRowOpensOverlaySettingsAndAutoStartRowGetsChecked() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        idle(1000);
        // Without overlay permission, the overlay row shows the not-allowed icon.
        assertEquals(R.drawable.ic_unallow, rightIcon(activity, R.id.tvGrantDrawOver));

        // Overlay row: dialog, its button opens this app's overlay settings page.
        activity.findViewById(R.id.tvGrantDrawOver).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvDrawOver).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings page opens for this app's own package Uri, and the dialog closes.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertFalse(dialog.isShowing());

        // Back from the settings page with the permission: the row is marked.
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming stands in for returning from the settings page; on resume the
        // screen checks the permission again.
        controller.pause().resume();
        idle(1000);
        assertEquals(R.drawable.ic_checked, rightIcon(activity, R.id.tvGrantDrawOver));

        activity.findViewById(R.id.tvAutoStart).performClick();
        // The auto-start row is marked as soon as it is clicked.
        assertEquals(R.drawable.ic_checked, rightIcon(activity, R.id.tvAutoStart));

        // Runtime permissions row: once Dexter has its answer, the row is marked.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        activity.findViewById(R.id.tvGrantPermission).performClick();
        idle(100);
        // With all four permissions already granted, the row turns checked after a short idle.
        assertEquals(R.drawable.ic_checked, rightIcon(activity, R.id.tvGrantPermission));
    }

    @Test
    public void startWithoutOverlayPermissionShakesTheOverlayRow() {
        ShadowSettings.setCanDrawOverlays(false);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        TextView overlayRow = activity.findViewById(R.id.tvGrantDrawOver);
        // Frames then follow the clock instead of running the animation to its end at once.
        ShadowChoreographer.setPaused(true);
        activity.findViewById(R.id.tvStart).performClick();
        idle(100);
        // 100 ms after Start, the overlay row is moved sideways; a second later it is back at
        // rest.
        assertNotEquals(0f, overlayRow.getTranslationX(), 0.01f);
        idle(1000);
        assertEquals(0f, overlayRow.getTranslationX(), 0.01f);
        // A refused Start opens no screen, keeps the activity open and leaves
        // letter_request_permisson unset.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(app.getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE).getBoolean("letter_request_permisson", false));
    }
}
