/*
 * Records a new unlock gesture in two passes and, once confirmed, switches the lock screen to
 * gesture mode. The first drawing on the overlay is saved into a gesture library file under one
 * fixed entry name, and the status field then flips so the next drawing is recognized against that
 * library instead. A matching second drawing writes preference flags that enable gesture lock and
 * turn off the password and keypad modes, starts LockScreenService and closes the screen. A
 * mismatch shows an error text with a shake and a vibration.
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

public class SetGestureActivity extends Activity implements View.OnClickListener, GestureOverlayView.OnGesturePerformedListener {

	private AdsUtils adsUtils;
	private AdView mAdView;
	private Method otherMethods;
	private SharedPreferences sharedPreferences;
	/**
	 * Controls onGesturePerformed: "set_gesture" saves the drawing, and any other value checks the
	 * drawing against the saved one.
	 */
	private String status = "set_gesture";


	private GestureOverlayView gestures;
	private SFUIRegularTextView tvPassword, tvWrongGesture;
	private Gesture mGesture;
	/**
	 * Static, so it is built from the file once and then shared by every instance of this activity
	 * in the process.
	 */
	private static GestureLibrary sStore;
	private File mStoreFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_gestures_activity);
		
		// The gesture is kept in the app's own storage, out of other apps' reach.
		mStoreFile = new File(getFilesDir(), "gesture_store");
		if(sStore == null) {
			sStore = GestureLibraries.fromFile(mStoreFile);
		}
		sharedPreferences = getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
		otherMethods = new Method(this);
		gestures = findViewById(R.id.gestures);
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.tvCancel_Done).setOnClickListener(this);
		tvPassword = findViewById(R.id.tvPassword);
		tvWrongGesture = findViewById(R.id.tvWrongGesture);

		gestures.addOnGesturePerformedListener(this);
		
		// Gives the overlay an empty gesture to start from; this same object is what
		// onSaveInstanceState puts in the bundle.
		mGesture = new Gesture();
		gestures.setGesture(mGesture);

		mAdView = findViewById(R.id.adView);
		adsUtils = new AdsUtils(this);
		adsUtils.buildBannerAds(mAdView);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mGesture != null) {
			outState.putParcelable("gesture_store", mGesture);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tvCancel_Done:
			case R.id.imgBack:
				onBackPressed();
				finish();
				break;
		}
	}
	
	static GestureLibrary getStore() {
		return sStore;
	}

	@Override
	public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {

		final GestureLibrary store = getStore();

		if (status.equalsIgnoreCase("set_gesture")) {
			if (mGesture != null) {
				// Removing the entry first leaves a single sample under this name, so redoing
				// setup replaces the gesture rather than adding to it.
				store.removeEntry("set_gesture_save");
				store.addGesture("set_gesture_save", gesture);
				// The mode only advances if the library file was written; if saving fails, status
				// stays "set_gesture" and the next drawing is saved again.
				if (store.save()) {
					setResult(RESULT_OK);
					tvPassword.setText(R.string.redraw_new_gesture);
					status = "check_gesture";
				}
			} else {
				setResult(RESULT_CANCELED);
			}
		} else {
			tvWrongGesture.setVisibility(View.GONE);
			final ArrayList<Prediction> predictions = sStore.recognize(gesture);
			int size = predictions.size();
			// Only the first prediction is checked: it must score above 2.0 and carry the saved
			// entry's name, so a drawing scoring 1.5 counts as wrong.
			if (size > 0 && predictions.get(0).score > 2.0 && predictions.get(0).name.equalsIgnoreCase("set_gesture_save")) {
				Toast.makeText(SetGestureActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
				// The mode flags are written before LockScreenService is started.
				otherMethods.SaveBoolean(true, "enable_gesture", sharedPreferences);
				otherMethods.SaveBoolean(true, "enable_lock", sharedPreferences);
				otherMethods.SaveBoolean(false, "enable_pass", sharedPreferences);
				otherMethods.SaveBoolean(false, "enable_keypad", sharedPreferences);
				startService(new Intent(this, LockScreenService.class));
				onBackPressed();
				finish();
			} else {
				tvWrongGesture.setVisibility(View.VISIBLE);
				otherMethods.animShake(SetGestureActivity.this, tvWrongGesture);
				otherMethods.runVibrate(this);
			}
		}
	}
}
