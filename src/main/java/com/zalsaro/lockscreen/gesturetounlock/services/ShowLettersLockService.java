/*
 * Runs a lock screen as a full-screen overlay window that a service adds to the WindowManager, and
 * unlocks it by sliding a vertical pager or by drawing a saved gesture. onCreate registers
 * receivers for battery, charging, airplane mode, Bluetooth and the home key, builds and attaches
 * the overlay through initState, then loads the stored gesture library and hooks the gesture
 * overlay. The receivers and phone-state listeners keep the overlay's status-bar icons current,
 * while pager scrolls drive the blur and the unlock. visibleLock shows or hides the overlay and
 * records the lock state in shared preferences, and unlock plays the chosen feedback before hiding
 * it.
 */
package com.zalsaro.lockscreen.gesturetounlock.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalsaro.lockscreen.gesturetounlock.R;
import com.zalsaro.lockscreen.gesturetounlock.activitys.ControlLockMainActivity;
import com.zalsaro.lockscreen.gesturetounlock.adapters.LockScreenViewPagerAdapter;
import com.zalsaro.lockscreen.gesturetounlock.callbacks.OnHomePressedListener;
import com.zalsaro.lockscreen.gesturetounlock.customview.BlurView;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIRegularTextView;
import com.zalsaro.lockscreen.gesturetounlock.customview.VerticalViewPager;
import com.zalsaro.lockscreen.gesturetounlock.layouts.CameraLockScreenDefault;
import com.zalsaro.lockscreen.gesturetounlock.layouts.LockScreenLayout;
import com.zalsaro.lockscreen.gesturetounlock.utils.Method;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the gesture callback itself, so onGesturePerformed is the one place where a drawn
 * gesture is accepted or rejected.
 */
public class ShowLettersLockService extends Service implements
		GestureOverlayView.OnGesturePerformedListener {

	/**
	 * Root view added to the window; it stays null until initView inflates it, and after that it
	 * is reused for every later show instead of being inflated again.
	 */
	private View viewLock;
	private WindowManager.LayoutParams mParams;
	public WindowManager mWindowManager;
	private LayoutInflater mInflater;

	private BlurView blurring_view;
	/**
	 * Assigned only in findID once the overlay is attached, so any use before initState has run
	 * sees null.
	 */
	public static GestureOverlayView gestures;
	/**
	 * In scrollViewpager, page 0 unlocks when no passcode is set, page 1 is the resting lock page
	 * and page 2 opens the camera.
	 */
	public static VerticalViewPager vpg_layout_lockscreen_bettery;
	private LockScreenViewPagerAdapter lockScreenAdapter;
	private SharedPreferences sharedPreferences;
	private Method otherMethods;
	private TelephonyManager Tel;
	private MyPhoneStateListener signalListener;
	private MyPhoneStateCallingListener phoneStateCallingListener;

	/**
	 * Set by the call-state listener; while it is true, visibleLock leaves the light_now
	 * preference unchanged.
	 */
	private boolean isCalling = false;
	/**
	 * Set in onCreate, so getInstance returns null until the service has been created.
	 */
	public static ShowLettersLockService showLockscreenService;
	
	private Gesture mGesture;
	
	private RelativeLayout infor_statusbar;
	private LockScreenLayout lockScreenLayout;
	private LinearLayout ln_wave; 
	private ImageView wave;
	private GestureLibrary gestureLib;
	private Bitmap mBitmap;
	/**
	 * Read again on every visibleLock(true), so a gesture saved while the service runs is picked
	 * up the next time the lock shows.
	 */
	private File mStoreFile;
	private Context mContext;
	public ImageView img_backgroundLockScreen;
	private SFUIRegularTextView tv_mobi, tv_batter;
	private ImageView img_plane, img_bluetooth, img_charging, img_batter;
	private OnHomePressedListener mListener;
	
	public static ShowLettersLockService getInstance() {
		return showLockscreenService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// BATTERY_CHANGED is a sticky broadcast, so the current level is delivered after
		// registering, not only at the next change.
		registerReceiver(mBatInfoReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
		registerReceiver(ChargingOnReceiver, new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED"));
		registerReceiver(ChargingOffReceiver, new IntentFilter("android.intent.action.ACTION_POWER_DISCONNECTED"));
		registerReceiver(ActionAirPlane, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
		registerReceiver(mReceiverBlutooth, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
		// CLOSE_SYSTEM_DIALOGS carries a reason extra that the receiver uses to tell the home key
		// from the recent-apps key.
		registerReceiver(homeKeyClicked, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
		sharedPreferences = getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
		otherMethods = new Method(mContext);
		mContext = this;
		showLockscreenService = this;
		otherMethods.SaveString("Yes", "viewservice_running", sharedPreferences);
		// initState has to come before setNameMobi, the charging check and the gesture setup
		// below, because findID assigns tv_mobi, img_charging and gestures only once the overlay
		// is attached.
		initState();
		setNameMobi();
		// The power-connected broadcast fires only on a change, so the charging state at start-up
		// is read here directly.
		if (otherMethods.isPhonePluggedIn(this)) {
			img_charging.setVisibility(View.VISIBLE);
			img_batter.setImageResource(R.drawable.ic_battery_full);
		}
		
		phoneStateCallingListener = new MyPhoneStateCallingListener();
		TelephonyManager telephonyManager = ((TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE));
		// Ringing or an off-hook call hides the lock screen through visibleLock(false).
		telephonyManager.listen(phoneStateCallingListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		getSignalStrengths();
		// The gesture is kept in the app's own storage, out of other apps' reach.
		mStoreFile = new File(getFilesDir(), "gesture_store");
		gestureLib = GestureLibraries.fromFile(mStoreFile);
		// Loads the stored gestures that onGesturePerformed matches against.
		gestureLib.load();
		gestures.addOnGesturePerformedListener(this);
		mGesture = new Gesture();
		gestures.setGesture(mGesture);
		// With show_drawing off, strokes are drawn in a transparent colour, so the gesture stays
		// invisible but is still recognised.
		if (!sharedPreferences.getBoolean("show_drawing", true)) {
			gestures.setGestureColor(Color.TRANSPARENT);
		} else {
			gestures.setGestureColor(sharedPreferences.getInt("color_gesture",Color.YELLOW));
		}
	}
	

	private void initState() {
		mParams = new WindowManager.LayoutParams();
		mParams.gravity = Gravity.CENTER;
		mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// KEEP_SCREEN_ON keeps the display awake while the overlay is up, and the layout flags let
		// the window cover the status and navigation bar areas.
		mParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.format = PixelFormat.TRANSPARENT;
		mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		// From Android O an ordinary app's overlay window must use TYPE_APPLICATION_OVERLAY, and
		// older versions keep TYPE_SYSTEM_ERROR so the window sits above other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Added to the flags above; the window stays focusable so the passcode field can
			// take the keyboard.
			mParams.flags = mParams.flags & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
		}
		// Fetched once and reused when the overlay is attached again after being removed.
		if (mWindowManager == null)
			mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		initView();
		// attachLockScreenView does nothing while viewLock is null, so initView must run first.
		attachLockScreenView();
	}

	private void initView() {

		if (mInflater == null)
			mInflater = (LayoutInflater) getBaseContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		if (viewLock == null) {
			// A null parent is passed because the view's parent is the window that addView
			// creates, not another view.
			viewLock = mInflater.inflate(R.layout.layout_lockscreen_service, null);
		}
	}


	private void attachLockScreenView() {
		if (mWindowManager != null && viewLock != null && mParams != null) {
			// Immersive flags are set before the view is added so the window opens with the bars
			// already hidden.
			hideNavigationBar();
			mWindowManager.addView(viewLock, mParams);
			viewLock.setFocusableInTouchMode(true);
			// Both steps look up children of viewLock, and settingLockView builds the pager whose
			// scroll callbacks use the views that findID assigns.
			settingLockView();
			findID();
		}
	}

	public void hideNavigationBar() {
		try {
			// Immersive mode hides the status and navigation bars until the user swipes in from an
			// edge.
			viewLock.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
							View.SYSTEM_UI_FLAG_FULLSCREEN |
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findID() {
		tv_mobi = viewLock.findViewById(R.id.tv_mobi);
		tv_batter = viewLock.findViewById(R.id.tv_batter);
		img_plane = viewLock.findViewById(R.id.img_plane);
		img_bluetooth = viewLock.findViewById(R.id.img_bluetooth);
		img_charging = viewLock.findViewById(R.id.img_charging);
		img_batter = viewLock.findViewById(R.id.img_batter);
		ln_wave = viewLock.findViewById(R.id.ln_wave);
		wave = viewLock.findViewById(R.id.wave);
		gestures = viewLock.findViewById(R.id.gestures);
		infor_statusbar = viewLock.findViewById(R.id.infor_statusbar);
		img_backgroundLockScreen = viewLock.findViewById(R.id.img_backgroundLockScreen);
		blurring_view = viewLock.findViewById(R.id.blurring_view);
		// The blur view renders a blurred copy of the background image, and scrollViewpager later
		// changes its alpha as pages move.
		blurring_view.setBlurredView(img_backgroundLockScreen);
		blurring_view.setBlurRadius(15);
		blurring_view.invalidate();
		// Loaded only after the image and blur views are found, since setupBackGroundLockScreen
		// writes to both.
		setupBackGroundLockScreen();
		// Status-bar strip height of 25 dp in pixels; for example, density 2.75 gives ceil(68.75)
		// = 69 px.
		int heightPx = (int) Math.ceil(mContext.getResources().getDisplayMetrics().density * 25f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightPx);
		infor_statusbar.setLayoutParams(params);
	}

	
	/**
	 * Shows or hides the overlay with a 500 ms slide animation and, unlike visibleLock, writes no
	 * preferences and does not reset the pager.
	 */
	public void visibleLockNormal(boolean status) {
		if (status == true) {
			if (viewLock != null) {
				viewLock.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.SlideInDown)
				.duration(500).playOn(viewLock);
			}
			hideNavigationBar();
			
		} else {
			YoYo.with(Techniques.SlideOutUp)
			.duration(500).playOn(viewLock);
			// The delay matches the 500 ms slide-out, so the view turns GONE only after the
			// animation has finished.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					viewLock.setVisibility(View.GONE);
				}
			}, 500);
			
		}
	}

	@Override
	public void onDestroy() {
		// Undoes onCreate: the overlay is removed and each of the six receivers registered there
		// is unregistered.
		mWindowManager.removeView(viewLock);
		unregisterReceiver(mBatInfoReceiver);
		unregisterReceiver(ChargingOnReceiver);
		unregisterReceiver(ChargingOffReceiver);
		unregisterReceiver(ActionAirPlane);
		unregisterReceiver(mReceiverBlutooth);
		unregisterReceiver(homeKeyClicked);
		// LISTEN_NONE stops callbacks for each phone-state listener registered in onCreate.
		Tel.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		Tel.listen(phoneStateCallingListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}


	private BroadcastReceiver homeKeyClicked = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				// With no listener set or no reason extra, the broadcast is ignored.
				if (reason != null && mListener != null) {
					if (reason.equals("homekey")) {
						mListener.onHomePressed();
					}else if (reason.equals("recentapps")) {
						mListener.onHomeLongPressed();
					}
				}
			}
		}
	};

	private BroadcastReceiver ChargingOnReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			img_charging.setVisibility(View.VISIBLE);
		}
	};
	private BroadcastReceiver ChargingOffReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// INVISIBLE hides the charging icon but keeps its space in the layout, so the battery
			// icon does not shift.
			img_charging.setVisibility(View.INVISIBLE);
		}
	};
	private BroadcastReceiver ActionAirPlane = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The global setting is read instead of an intent extra; 0 means airplane mode is off,
			// so the carrier text shows and the plane icon is removed.
			if (Settings.Global.getInt(context.getContentResolver(),
					"airplane_mode_on", 0) != 0) {
				img_plane.setVisibility(View.VISIBLE);
				tv_mobi.setVisibility(View.GONE);
			} else {
				img_plane.setVisibility(View.GONE);
				tv_mobi.setVisibility(View.VISIBLE);
			}

		}
	};
	private final BroadcastReceiver mReceiverBlutooth = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			String action = intent.getAction();

			if (action.equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED")) {
				int state = intent.getIntExtra(
						"android.bluetooth.adapter.extra.STATE",
						BluetoothAdapter.ERROR);

				// Only the ON and OFF states are handled, so the turning-on and turning-off states
				// leave the icon as it was.
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					img_bluetooth.setVisibility(View.GONE);
					break;

				case BluetoothAdapter.STATE_ON:
					img_bluetooth.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	};
	
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A missing level extra reads as 0 and shows the alert icon.
			int level = intent.getIntExtra("level", 0);
			tv_batter.setText(String.valueOf(level).concat("%"));
			// Levels are bucketed by tens, with some buckets sharing an icon; for example, 45
			// shows ic_battery_50, 65 shows ic_battery_60 and 100 shows ic_battery_full.
			if (level >= 0 && level < 5) {
				img_batter.setImageResource(R.drawable.ic_battery_alert);
			} else if (level >= 5 && level < 10) {
				img_batter.setImageResource(R.drawable.ic_battery_alert);
			} else if (level >= 10 && level < 20) {
				img_batter.setImageResource(R.drawable.ic_battery_20);
			} else if (level >= 20 && level < 30) {
				img_batter.setImageResource(R.drawable.ic_battery_30);
			} else if (level >= 30 && level < 40) {
				img_batter.setImageResource(R.drawable.ic_battery_30);
			} else if (level >= 40 && level < 50) {
				img_batter.setImageResource(R.drawable.ic_battery_50);
			} else if (level >= 50 && level < 60) {
				img_batter.setImageResource(R.drawable.ic_battery_60);
			} else if (level >= 60 && level < 70) {
				img_batter.setImageResource(R.drawable.ic_battery_60);
			} else if (level >= 70 && level < 80) {
				img_batter.setImageResource(R.drawable.ic_battery_80);
			} else if (level >= 80 && level < 90) {
				img_batter.setImageResource(R.drawable.ic_battery_80);
			} else if (level >= 90 && level < 100) {
				img_batter.setImageResource(R.drawable.ic_battery_90);
			} else if (level == 100) {
				img_batter.setImageResource(R.drawable.ic_battery_full);

			}
		}
	};
	
	/**
	 * A wallpaper id other than "0" loads that file from the app assets; otherwise a stored path
	 * is loaded, and if that is also "0" the bundled letters_05 image is stretched to fill the
	 * view.
	 */
	public void setupBackGroundLockScreen() {
		if (!sharedPreferences.getString("id_wallpaper", "0").equalsIgnoreCase("0")) {
			String idwallpaper = sharedPreferences.getString("id_wallpaper", "0");
			blurring_view.setBlurredView(img_backgroundLockScreen);
			Glide.with(mContext).load("file:///android_asset/"
					+ idwallpaper).
			into(img_backgroundLockScreen);
			
		} else {
			String pathwallpaper = sharedPreferences.getString("path_wallpaper", "0");
			if (pathwallpaper.equalsIgnoreCase("0")) {
				img_backgroundLockScreen.setScaleType(ImageView.ScaleType.FIT_XY);
				img_backgroundLockScreen.setImageResource(R.drawable.letters_05);
				blurring_view.setBlurredView(img_backgroundLockScreen);
			} else {
				Glide.with(mContext).load(pathwallpaper).
				into(img_backgroundLockScreen);
			}
		}
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		// Recognition compares the drawn strokes with the stored library and lists the best match
		// first.
		final ArrayList<Prediction> predictions = gestureLib
				.recognize(gesture);
		int predictionsize = predictions.size();
		// This default stays only when the list is empty and get(0) throws, a case the size check
		// below rejects anyway.
		double score = 1.6;
		try {
			score = predictions.get(0).score;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// We want at least one prediction

		if (predictionsize > 0 && score > 1.3) {
			String action = predictions.get(0).name;
			if (action.equalsIgnoreCase("set_gesture_save")) {
				unlock();
			} else {
				otherMethods.runVibrate(mContext);
			}

		} else {
			otherMethods.runVibrate(mContext);
		}
	}

	// ve wave
	private void getSignalStrengths() {
		// Keeps the listener and manager in fields so onDestroy can detach the same listener.
		signalListener = new MyPhoneStateListener();
		Tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Tel.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * Turns the reported GSM signal strength into one of four wave icons, or hides the icon.
	 */
	private class MyPhoneStateListener extends PhoneStateListener {

		public void onSignalStrengthsChanged(SignalStrength signalStrengths) {
			super.onSignalStrengthsChanged(signalStrengths);
			TelephonyManager telephoneManager = (TelephonyManager) ShowLettersLockService.this.getSystemService(Context.TELEPHONY_SERVICE);
			int SIMState = telephoneManager.getSimState();
			// With no SIM inserted, the wave icon is hidden whatever strength is reported.
			if (SIMState == TelephonyManager.SIM_STATE_ABSENT) {
				wave.setVisibility(View.GONE);
			} else {
				// A strength of 0 hides the icon, 1–5 shows wave_1, 6–10 wave_2, 11–15 wave_3 and
				// anything higher wave_4; for example, 8 gives wave_2.
				if (signalStrengths.getGsmSignalStrength() == 0) {
					wave.setVisibility(View.GONE);

				} else if (signalStrengths.getGsmSignalStrength() > 0 && signalStrengths.getGsmSignalStrength() <= 5) {
					wave.setImageResource(R.drawable.wave_1);
				} else if (signalStrengths.getGsmSignalStrength() > 5 && signalStrengths.getGsmSignalStrength() <= 10) {
					wave.setImageResource(R.drawable.wave_2);
				} else if (signalStrengths.getGsmSignalStrength() > 10 && signalStrengths.getGsmSignalStrength() <= 15) {
					wave.setImageResource(R.drawable.wave_3);
				} else {
					wave.setImageResource(R.drawable.wave_4);
				}

			}
		}
	}
	

	private class MyPhoneStateCallingListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Going idle only clears the flag and does not show the lock again.
			case TelephonyManager.CALL_STATE_IDLE:
				isCalling = false;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				isCalling = true;
				visibleLock(false);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				isCalling = true;
				visibleLock(false);
				break;
			}
		}
	}
	private void setNameMobi() {
		// The stored name falls back to the SIM carrier name; an empty stored name shows the
		// carrier, an empty carrier shows the no-SIM text, and otherwise the stored name wins.
		String name_mobiphone = sharedPreferences.getString("name_mobiphone", otherMethods.getGSMMobile(this));
		if (name_mobiphone.equalsIgnoreCase("") && !otherMethods.getGSMMobile(this).equalsIgnoreCase("")) {
			tv_mobi.setText(otherMethods.getGSMMobile(this));
		} else if (otherMethods.getGSMMobile(this).equalsIgnoreCase("")) {
			tv_mobi.setText(getResources().getString(R.string.no_sim));
		} else {
			tv_mobi.setText(name_mobiphone);
		}
	}


	private void settingLockView() {
		vpg_layout_lockscreen_bettery = viewLock.findViewById(R.id.vpg_layout_lockscreen_bettery);
		lockScreenAdapter = new LockScreenViewPagerAdapter(this);
		vpg_layout_lockscreen_bettery.setAdapter(lockScreenAdapter);
		// Starts on page 1, the resting lock page, so the user can swipe toward either neighbour.
		vpg_layout_lockscreen_bettery.setCurrentItem(1);

		vpg_layout_lockscreen_bettery.addOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
					// This method will be invoked when a new page becomes
					// selected.
					@Override
					public void onPageSelected(int position) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// The offset is clamped to 0..1 because it is used directly as an alpha
						// value.
						if (positionOffset < 0) {
							positionOffset = 0;
						}
						if (positionOffset > 1) {
							positionOffset = 1;
						}
						scrollViewpager(position, positionOffset,positionOffsetPixels);
					}

					// state changes between the
					// idle, dragging, or settling.
					@Override
					public void onPageScrollStateChanged(int state) {

					}

					

				});
		vpg_layout_lockscreen_bettery.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View arg0, boolean arg1) {

					}
				});
	}
	/**
	 * Fades the blur as pages move and acts once the pager settles, which it detects by both
	 * offsets being 0.
	 */
	private void scrollViewpager(int position, float positionOffset,
			int positionOffsetPixels) {
		if (position == 0) {
			// Dragging from page 1 toward page 0 reports position 0; at offset 0.25 the blur alpha
			// is 0.75, so the blur grows as page 0 comes into view.
			blurring_view.setAlpha(1 - positionOffset);
			blurring_view.setOverlayColor(Color.parseColor("#7b000000"));
			blurring_view.setBlurRadius(15);
			blurring_view.invalidate();
		} else if(position == 1) {
			blurring_view.setAlpha(positionOffset);
			blurring_view.setOverlayColor(Color.parseColor("#30000000"));
			blurring_view.setBlurRadius(15);
			blurring_view.invalidate();
		}
		
		if (position == 0) {
			if (positionOffset == 0&&positionOffsetPixels == 0) {
				// Settling on page 0 unlocks straight away unless a passcode is enabled.
				if (!sharedPreferences.getBoolean("enable_pass", false)) {
					unlock();
				}

			} 
		} else if (position == 1) {
			if (positionOffset == 0 && positionOffsetPixels == 0) {
				blurring_view.setOverlayColor(Color.parseColor("#30000000"));
				blurring_view.setBlurRadius(15);
				blurring_view.invalidate();
				// Back on page 1, gesture mode locks paging and enables the gesture overlay, while
				// slide mode does the reverse.
				if (!sharedPreferences.getBoolean("enable_gesture", false)) {
					LockScreenLayout.stvLayoutUnlock.setText(sharedPreferences
							.getString("text_slide", "Slide to unlock"));
					vpg_layout_lockscreen_bettery.setPagingEnabled(true);
					gestures.setEnabled(false);

				} else if (sharedPreferences.getBoolean("enable_gesture", false)) {
					LockScreenLayout.stvLayoutUnlock.setText(sharedPreferences.getString("text_slide","Gesture to unlock"));
					gestures.setEnabled(true);
					vpg_layout_lockscreen_bettery.setPagingEnabled(false);
				} else if (sharedPreferences.getBoolean("enable_pass", false)) {
					LockScreenLayout.stvLayoutUnlock
							.setText(R.string.slide_to_unlock);
					gestures.setEnabled(false);
					vpg_layout_lockscreen_bettery.setPagingEnabled(true);

				} else {
					gestures.setEnabled(false);
					vpg_layout_lockscreen_bettery.setPagingEnabled(true);
					LockScreenLayout.stvLayoutUnlock
							.setText(sharedPreferences.getString("text_slide",
									"Slide to unlock"));
				}
			}
		} else if (position == 2) {
			if (positionOffset == 0 && positionOffsetPixels == 0) {
				// Settling on page 2 opens the camera through the camera layout's static instance.
				CameraLockScreenDefault.getInstance().openCamera();
			}
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the system kills the service, it is not recreated until something starts it again.
		return Service.START_NOT_STICKY;
	}
	
	
	/** Unlocks with the chosen sound and vibration; used by the slide, the gesture and the passcode page. */
	public void unlock() {
		// MediaPlayer.create returns null when it fails, so the sound is skipped then, and a
		// player that does start is released when playback completes.
		if (sharedPreferences.getBoolean("enable_sound", false)) {
			MediaPlayer mp = MediaPlayer.create(mContext,
					R.raw.screen_sound);
			if (mp != null) {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}
		}
		if (sharedPreferences.getBoolean("enable_vibration", false)) {
			otherMethods.runVibrate(mContext);
		}
		// Closes the app's main activity if it is running, then hides the overlay.
		if (ControlLockMainActivity.getInstance() !=null){
			ControlLockMainActivity.getInstance().onFinish();
		}
		visibleLock(false);
	}

	/**
	 * true shows the lock, re-attaching the overlay if needed and applying the saved unlock mode;
	 * false hides it after the slide-out and resets the pager to page 1.
	 */
	public void visibleLock(boolean status) {
		if (status == true) {
			if (!isCalling) {
				otherMethods.SaveString("LOCK", "light_now", sharedPreferences);
			}
			otherMethods.SaveString("Yes", "viewservice_running", sharedPreferences);
			// If the view or pager is missing, the overlay is inflated and attached again instead
			// of just being shown.
			if (viewLock != null && vpg_layout_lockscreen_bettery !=null) {
				viewLock.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.SlideInDown).duration(500).playOn(viewLock);
				vpg_layout_lockscreen_bettery.setCurrentItem(1);
			} else {
				initView();
				attachLockScreenView();
			}

			hideNavigationBar();
			// The library is reloaded so a gesture saved since the last show is used.
			gestureLib = GestureLibraries.fromFile(mStoreFile);
			gestureLib.load();
			LockScreenLayout.txv_layout_unlock_time
				.setTextColor(sharedPreferences.getInt("color_date_time",Color.WHITE));
			LockScreenLayout.txv_layout_unlock_am
				.setTextColor(sharedPreferences.getInt("color_date_time",Color.WHITE));
			LockScreenLayout.txv_layout_unlock_day
					.setTextColor(sharedPreferences.getInt("color_date_time",Color.WHITE));
					
			// Slide mode applies when neither gesture nor keypad is enabled, gesture mode when
			// gesture is enabled and preview is off, and any other case falls back to slide.
			if (!sharedPreferences.getBoolean("enable_gesture", false)
					&& !sharedPreferences.getBoolean("enable_keypad", false)) {
				LockScreenLayout.stvLayoutUnlock.setText(sharedPreferences
						.getString("text_slide", "Slide to unlock"));
				gestures.setEnabled(false);
				vpg_layout_lockscreen_bettery.setPagingEnabled(true);
			} else if (sharedPreferences.getBoolean("enable_gesture", false)
					&& !sharedPreferences.getBoolean("preview", false)) {
				LockScreenLayout.stvLayoutUnlock.setText(sharedPreferences
						.getString("text_slide", "Gesture to unlock"));
				gestures.setEnabled(true);

				if (!sharedPreferences.getBoolean("show_drawing", true)) {
					gestures.setGestureColor(Color.TRANSPARENT);
				} else {
					gestures.setGestureColor(sharedPreferences.getInt(
							"color_gesture", Color.YELLOW));
				}
				vpg_layout_lockscreen_bettery.setPagingEnabled(false);
			} else {
				LockScreenLayout.stvLayoutUnlock.setText(sharedPreferences
						.getString("text_slide", "Slide to unlock"));
				gestures.setEnabled(false);
				vpg_layout_lockscreen_bettery.setPagingEnabled(true);
			}

			lockScreenLayout = new LockScreenLayout(mContext);
			
			
		} else {
			// Paging is restored unless gesture mode is on, where visibleLock(true) sets it again
			// on the next show.
			if (!sharedPreferences.getBoolean("enable_gesture", false)) {
				vpg_layout_lockscreen_bettery.setPagingEnabled(true);
			}
			if (!isCalling) {
				otherMethods.SaveString("UNLOCK", "light_now", sharedPreferences);
			}
			otherMethods.SaveString("No", "viewservice_running", sharedPreferences);
			
			YoYo.with(Techniques.SlideOutUp).duration(500).playOn(viewLock);
			// After the 500 ms slide-out, the view is hidden, the pager returns to page 1 and the
			// blur is cleared so the next show starts unblurred.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					viewLock.setVisibility(View.GONE);
					vpg_layout_lockscreen_bettery.setCurrentItem(1);
					blurring_view.setAlpha(0f);
				}
			}, 500);
		}
	}

}
