/*
 * Shows a lock screen above the keyguard, dismisses the keyguard, and opens and closes with no
 * transition animation. A static field holds the current instance so that other code can reach it
 * through getInstance. Each time the screen resumes, it closes itself unless the
 * "viewservice_running" preference says otherwise.
 */
package com.zalsaro.lockscreen.gesturetounlock.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zalsaro.lockscreen.gesturetounlock.R;

public class ControlLockMainActivity extends FragmentActivity {

    /**
     * Cleared in onFinish, and when this instance is destroyed.
     */
    private static ControlLockMainActivity sLockscreenActivity = null;
    private SharedPreferences sharedPreferences;
    private final String TAG = "ControlLockMainActivity";

    /**
     * Returns the live instance. It is null before onCreate, after onFinish, or after that
     * instance is destroyed.
     */
    public static ControlLockMainActivity getInstance() {
        return sLockscreenActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
        Window window = getWindow();
        // A zero window animation, together with overridePendingTransition(0, 0) in onStart and
        // onFinish, makes the screen appear and vanish without any transition.
        window.setWindowAnimations(0);
         WindowManager.LayoutParams params = window.getAttributes();
        // Show above the keyguard and dismiss it
        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        window.setAttributes(params);
        sLockscreenActivity = this;
        initLockScreenUi();
    }

    private void initLockScreenUi() {
        setContentView(R.layout.layout_control_lockmain_activity);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing key counts as "No", and the comparison ignores case, so a value of "no" also
        // closes the screen.
        if (sharedPreferences.getString("viewservice_running", "No").equalsIgnoreCase("No")){
            onFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points here, so a newer instance created before
        // this one is destroyed stays reachable.
        if (sLockscreenActivity == this) {
            sLockscreenActivity = null;
        }
    }

    public void onFinish() {
        // The field is cleared before finish, so getInstance returns null right away instead of
        // only after onDestroy runs.
        sLockscreenActivity = null;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
