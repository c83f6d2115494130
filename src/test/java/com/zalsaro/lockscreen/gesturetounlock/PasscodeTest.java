/*
 * Robolectric tests walk the passcode screens the way a user would. fromMain clicks a MainActivity
 * row and returns the intent it queued; open checks that the intent targets the expected screen
 * and then builds it; press clicks keypad keys found by their label in the view tree. The typed
 * code and its type name travel between screens as intent extras, taken from each activity's
 * shadow queue. Results are checked in the "pre_letters_lock" preferences through pass_save,
 * type_pass_save and the enable_ flags.
 */
package com.zalsaro.lockscreen.gesturetounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.lockscreen.gesturetounlock.activitys.ChangesPassActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.CheckPasscodeActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.SetKeypadActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.SetPasscodeSettingActivity;
import com.zalsaro.lockscreen.gesturetounlock.customview.ANumber;
import com.zalsaro.lockscreen.gesturetounlock.services.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Set, change and turn off the passcode through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
        // Under this shadow Settings.canDrawOverlays returns true, so screens that query the
        // overlay permission see it as granted.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Starts the screen named by the intent, as the app would. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early, before building anything, when a screen started a different activity than
        // the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the lifecycle through resume, so views are attached and clickable.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that MainActivity starts when the given row is pressed. */
    private Intent fromMain(int row) {
        // Each call builds a fresh MainActivity; its click queues the intent on that activity's
        // own shadow.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Presses keypad keys: digits, or 'x' for Delete. */
    private void press(Activity a, String keys) {
        for (char c : keys.toCharArray()) {
            // 'x' maps to the Delete string resource and any other char to itself; a label that is
            // not found gives null, and the click then throws NullPointerException.
            View key = find(a.getWindow().getDecorView(), c == 'x' ? app.getString(R.string.delete) : "" + c);
            key.performClick();
        }
    }

    private View find(View v, String label) {
        // ANumber is tested first and returns at once, so a keypad key matches only by getNumber
        // and its children are never searched; the search is depth-first, and the first match in
        // child order wins.
        if (v instanceof ANumber) return ((ANumber) v).getNumber().equals(label) ? v : null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the passcode options dialog and picks one type. */
    private void pickType(Activity a, int option) {
        a.findViewById(R.id.tvPasscodeOptions).performClick();
        // getLatestDialog returns the most recently shown dialog, so the options click must have
        // shown the type picker.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    private void typeAndDone(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edtPass)).setText(text);
        a.findViewById(R.id.tvDone).performClick();
    }

    /**
     * The defaults are the opposite of the expected values, so a missing key fails the check
     * instead of passing on its default.
     */
    private void assertSaved(String pass, String type) {
        assertEquals(pass, prefs.getString("pass_save", null));
        assertEquals(type, prefs.getString("type_pass_save", null));
        assertTrue(prefs.getBoolean("enable_pass", false));
        assertTrue(prefs.getBoolean("enable_keypad", false));
        assertFalse(prefs.getBoolean("enable_gesture", true));
    }

    @Test
    public void setFourDigitsFromSettingsWithWrongConfirmationFirst() {
        // Gesture starts enabled so that assertSaved can prove saving a passcode turns it off.
        prefs.edit().putBoolean("enable_keypad", true).putBoolean("enable_gesture", true).commit();
        SetKeypadActivity set = open(SetKeypadActivity.class, fromMain(R.id.rltSetPin));
        pickType(set, R.id.tv4DigitNumeric);
        // Four-digit mode moves on after the fourth key without Done, passing the code and
        // "digit_4" as extras.
        press(set, "1234");
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals("1234", next.getStringExtra("pass_code"));
        assertEquals("digit_4", next.getStringExtra("name_type_passcode"));
        CheckPasscodeActivity check = open(CheckPasscodeActivity.class, next);
        // A wrong confirmation shows the retry toast, keeps the screen open and saves nothing.
        press(check, "1235");
        assertEquals(app.getString(R.string.input_again), ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());
        assertNull(prefs.getString("pass_save", null));
        press(check, "1234");
        assertSaved("1234", "digit_4");
        assertTrue(check.isFinishing());
    }

    @Test
    public void setSixDigits() {
        SetKeypadActivity set = Robolectric.buildActivity(SetKeypadActivity.class).setup().get();
        pickType(set, R.id.tv6DigitNumeric);
        // Six-digit mode moves on after the sixth key, with type "digit_6".
        press(set, "102030");
        CheckPasscodeActivity check = open(CheckPasscodeActivity.class, shadowOf(set).getNextStartedActivity());
        press(check, "102030");
        assertSaved("102030", "digit_6");
    }

    @Test
    public void setCustomNumeric() {
        SetKeypadActivity set = Robolectric.buildActivity(SetKeypadActivity.class).setup().get();
        pickType(set, R.id.tvCustomNumeric);
        // Done on an empty custom field shows a toast and starts no screen.
        set.findViewById(R.id.tvDone).performClick();
        assertEquals("Input passcode", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(set).getNextStartedActivity());
        // Custom numeric keys append to edtPass, and the custom types need Done on both the set
        // screen and the confirm screen.
        press(set, "98701");
        assertEquals("98701", ((EditText) set.findViewById(R.id.edtPass)).getText().toString());
        set.findViewById(R.id.tvDone).performClick();
        CheckPasscodeActivity check = open(CheckPasscodeActivity.class, shadowOf(set).getNextStartedActivity());
        press(check, "98701");
        check.findViewById(R.id.tvDone).performClick();
        assertSaved("98701", "numeric");
    }

    /** The typed alphanumeric text must reach the confirm screen. */
    @Test
    public void setCustomAlphanumericWithWrongConfirmationFirst() {
        SetKeypadActivity set = Robolectric.buildActivity(SetKeypadActivity.class).setup().get();
        pickType(set, R.id.tvCustomAlpha);
        typeAndDone(set, "abc1");
        CheckPasscodeActivity check = open(CheckPasscodeActivity.class, shadowOf(set).getNextStartedActivity());
        typeAndDone(check, "abc2");
        assertEquals(app.getString(R.string.input_again), ShadowToast.getTextOfLatestToast());
        // A wrong confirmation also clears the field for the next try.
        assertEquals("", ((EditText) check.findViewById(R.id.edtPass)).getText().toString());
        assertFalse(check.isFinishing());
        typeAndDone(check, "abc1");
        assertSaved("abc1", "alphanumeric");
    }

    @Test
    public void changePasscode() {
        // With 1234 stored, the wrong old code 4321 keeps the change screen open; the right one
        // leads to SetPasscodeSettingActivity and a fresh set-and-confirm.
        prefs.edit().putBoolean("enable_pass", true).putBoolean("enable_keypad", true)
                .putString("pass_save", "1234").putString("type_pass_save", "digit_4").commit();
        ChangesPassActivity change = open(ChangesPassActivity.class, fromMain(R.id.rltChangePass));
        press(change, "4321");
        assertEquals(app.getString(R.string.input_again), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(change).getNextStartedActivity());
        assertFalse(change.isFinishing());
        press(change, "1234");
        SetPasscodeSettingActivity set = open(SetPasscodeSettingActivity.class, shadowOf(change).getNextStartedActivity());
        pickType(set, R.id.tv6DigitNumeric);
        press(set, "567890");
        CheckPasscodeActivity check = open(CheckPasscodeActivity.class, shadowOf(set).getNextStartedActivity());
        press(check, "567890");
        assertSaved("567890", "digit_6");
    }

    @Test
    public void turnPasscodeOffAfterVerifying() {
        prefs.edit().putBoolean("enable_pass", true).putBoolean("enable_keypad", true).putBoolean("enable_gesture", true)
                .putString("pass_save", "1234").putString("type_pass_save", "digit_4").commit();
        // With a passcode enabled, the PIN row sends isDisablePass, so verifying turns the
        // passcode off instead of saving a new one.
        Intent intent = fromMain(R.id.rltSetPin);
        assertTrue(intent.getBooleanExtra("isDisablePass", false));
        CheckPasscodeActivity check = open(CheckPasscodeActivity.class, intent);
        press(check, "1234");
        assertFalse(prefs.getBoolean("enable_pass", true));
        assertFalse(prefs.getBoolean("enable_gesture", true));
        assertFalse(prefs.getBoolean("enable_keypad", true));
        assertTrue(check.isFinishing());
    }

    /** The lock row with a passcode set turns the whole lock off once it is verified. */
    @Test
    public void lockRowTurnsTheLockOffAfterVerifyingFourOrSixDigits() {
        // clear() resets the preferences on each pass; the type name is "digit_" plus the length,
        // giving digit_4 and digit_6.
        for (String pass : new String[] {"1234", "102030"}) {
            prefs.edit().clear().putBoolean("enable_lock", true).putBoolean("enable_keypad", true).putBoolean("enable_pass", true)
                    .putString("pass_save", pass).putString("type_pass_save", "digit_" + pass.length()).commit();
            CheckPasscodeActivity check = open(CheckPasscodeActivity.class, fromMain(R.id.lnlSetLockscreen));
            press(check, pass);
            assertFalse(prefs.getBoolean("enable_lock", true) || prefs.getBoolean("enable_pass", true));
            // getNextStoppedService confirms that a stop of LockScreenService was requested.
            assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertTrue(check.isFinishing());
        }
    }

    @Test
    public void fourDigitsRefuseAFifthAndDeleteRemovesTheLast() {
        SetKeypadActivity set = Robolectric.buildActivity(SetKeypadActivity.class).setup().get();
        pickType(set, R.id.tv4DigitNumeric);
        // "129x34" types 1, 2, 9, deletes the 9, then types 3 and 4, so the fourth kept digit
        // yields 1234.
        press(set, "129x34");
        assertEquals("1234", shadowOf(set).getNextStartedActivity().getStringExtra("pass_code"));
        // A fifth key after four digits shows the Digit_Only_4 toast and starts no screen.
        press(set, "5");
        assertEquals(app.getString(R.string.Digit_Only_4), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void textPasscodesCompareIgnoringCase() {
        // Stored "Ab12" is matched by "aB12" on the change screen and by "AB12" on the turn-off
        // screen, so alphanumeric codes compare ignoring case.
        prefs.edit().putBoolean("enable_pass", true).putString("pass_save", "Ab12")
                .putString("type_pass_save", "alphanumeric").commit();
        ChangesPassActivity change = Robolectric.buildActivity(ChangesPassActivity.class).setup().get();
        typeAndDone(change, "aB12");
        assertEquals(SetPasscodeSettingActivity.class.getName(),
                shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // The turn-off intent is built by hand with isDisablePass instead of through MainActivity.
        Intent off = new Intent(app, CheckPasscodeActivity.class).putExtra("isDisablePass", true);
        CheckPasscodeActivity check = open(CheckPasscodeActivity.class, off);
        typeAndDone(check, "AB12");
        assertFalse(prefs.getBoolean("enable_pass", true));
    }
}
