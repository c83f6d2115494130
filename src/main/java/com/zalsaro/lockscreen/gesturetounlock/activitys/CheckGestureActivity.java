/*
 * Verifies the saved unlock gesture before a protected settings action, which is named by the
 * enable_lock string extra of the launching intent. It loads the gesture store from the app's
 * files directory, listens on the drawing overlay and shows a banner ad. A drawn gesture that
 * matches the saved entry well enough carries out the requested action and closes the screen.
 * Otherwise the error text is shown and shaken and the device vibrates.
 */
package com.zalsaro.lockscreen.gesturetounlock.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.zalsaro.lockscreen.gesturetounlock.R;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIRegularTextView;
import com.zalsaro.lockscreen.gesturetounlock.services.LockScreenService;
import com.zalsaro.lockscreen.gesturetounlock.utils.AdsUtils;
import com.zalsaro.lockscreen.gesturetounlock.utils.Method;

import java.io.File;
import java.util.ArrayList;

public class CheckGestureActivity extends Activity implements View.OnClickListener,
        GestureOverlayView.OnGesturePerformedListener {
    private AdsUtils adsUtils;
    /**
     * Action requested by the caller: dis_lock, dis_gesture, enable_keypad, or any other value,
     * which opens the gesture-setting screen.
     */
    private String enable_lock;
    private File mStoreFile;
    private GestureLibrary gestureLib;
    private GestureOverlayView gestures;
    private Method otherMethods;
    private AdView mAdView;
    private Gesture mGesture;
    private SharedPreferences sharedPreferences;
    private SFUIRegularTextView tvWrongGesture;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_check_gesture_activity);
        setUIandGetData();
    }

    private void setUIandGetData() {
        // The extra must be present, because onGesturePerformed calls equalsIgnoreCase on this
        // value after a successful match.
        this.enable_lock = getIntent().getStringExtra("enable_lock");
        this.otherMethods = new Method(this);
        this.sharedPreferences = getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.tvCancel_Done).setOnClickListener(this);
        this.gestures = findViewById(R.id.gestures);
        this.tvWrongGesture = findViewById(R.id.tvWrongGesture);
        // The gesture is kept in the app's own storage, out of other apps' reach.
        this.mStoreFile = new File(getFilesDir(), "gesture_store");
        this.gestureLib = GestureLibraries.fromFile(this.mStoreFile);
        // The library must be loaded before recognition, or recognize has no saved gesture to
        // compare against.
        this.gestureLib.load();
        this.gestures.addOnGesturePerformedListener(this);
        this.mGesture = new Gesture();
        this.gestures.setGesture(this.mGesture);
        this.mAdView = findViewById(R.id.adView);
        this.adsUtils = new AdsUtils(this);
        this.adsUtils.buildBannerAds(this.mAdView);
    }

    @Override
    public void onClick(View v) {
        // Back and cancel both leave without running the requested action or touching any saved
        // setting.
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                finish();
                break;
            case R.id.tvCancel_Done:
                onBackPressed();
                finish();
                break;
        }
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        String name;
        double score;
        // Predictions are handled one by one; with an empty list the loop body never runs and
        // nothing is shown.
        ArrayList<Prediction> predictions = this.gestureLib.recognize(gesture);
        int size = predictions.size();
        for (Prediction prediction : predictions) {
            name = prediction.name;
            score = prediction.score;
            // Only a close enough match to the saved gesture is accepted
            if (size <= 0 || score <= 1.5d || !name.equalsIgnoreCase("set_gesture_save")) {
                this.tvWrongGesture.setVisibility(View.VISIBLE);
                this.otherMethods.animShake(this, this.tvWrongGesture);
                this.otherMethods.runVibrate(this);
            } else {
                this.tvWrongGesture.setVisibility(View.GONE);
                // dis_lock turns off both the lock and the gesture flags and stops
                // LockScreenService, while dis_gesture clears only the gesture flag and leaves the
                // service running.
                if (this.enable_lock.equalsIgnoreCase("dis_lock")) {
                    this.otherMethods.SaveBoolean(false, "enable_lock", this.sharedPreferences);
                    this.otherMethods.SaveBoolean(false, "enable_gesture", this.sharedPreferences);
                    stopService(new Intent(this, LockScreenService.class));
                    Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                } else if (this.enable_lock.equalsIgnoreCase("dis_gesture")) {
                    this.otherMethods.SaveBoolean(false, "enable_gesture", this.sharedPreferences);
                    Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                } else if (this.enable_lock.equalsIgnoreCase("enable_keypad")) {
                    startActivity(new Intent(CheckGestureActivity.this, SetPasscodeSettingActivity.class));
                } else {
                    startActivity(new Intent(CheckGestureActivity.this, SetGestureActivity.class));
                }
                // The screen closes after every accepted gesture, whichever branch ran.
                finish();
            }
        }
    }


}
