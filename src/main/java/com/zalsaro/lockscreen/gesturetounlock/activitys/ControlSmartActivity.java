/*
 * Opens one system screen or prepares the torch, chosen by the "key_start" extra, and hides the
 * lock screen service's normal lock while that screen is in use. onCreate stores a static
 * instance, creates a HomeWatchClass that restores the lock and finishes on Home or long Home,
 * then startUp dispatches on the key. Each build method hides the lock with
 * visibleLockNormal(false), starts the home watch and launches its screen for a result, so that
 * onActivityResult can show the lock again, stop watching and usually finish. The torch code
 * shares one static Camera and its Parameters across instances, while isFlashOn belongs to each
 * instance.
 */
package com.zalsaro.lockscreen.gesturetounlock.activitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalsaro.lockscreen.gesturetounlock.R;
import com.zalsaro.lockscreen.gesturetounlock.callbacks.OnHomePressedListener;
import com.zalsaro.lockscreen.gesturetounlock.services.ShowLettersLockService;
import com.zalsaro.lockscreen.gesturetounlock.utils.HomeWatchClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ControlSmartActivity extends Activity {
    /**
     * Set in onCreate and cleared in onFinish, so getInstance returns null before this activity is
     * created and after it has finished.
     */
    private static ControlSmartActivity mControlSmartActivity;
    private HomeWatchClass mHomeWatcherClass;
    private SharedPreferences sharedPreferences;
    /**
     * Static, so every instance shares the same open camera; getCamera opens it once and it stays
     * held until stopCamera releases it.
     */
    private static Camera camera;
    /**
     * Null until Camera.open succeeds; turnOnFlash and turnOffFlash read it again from the camera
     * before each change.
     */
    static Camera.Parameters params;
    private boolean isFlashOn;
    /**
     * Holds the last answer from checkFlashship; nothing else in this class reads it.
     */
    private boolean hasFlash;
    public static ControlSmartActivity getInstance() {
        return mControlSmartActivity;
    }
    /**
     * These two constants name the explicit component that build3G starts to reach the data usage
     * screen.
     */
    private final static String SETTINGS_PACKAGE = "com.android.settings";
    private final static String SETTINGS_CLASS_DATA_USAGE_SETTINGS = "com.android.settings.Settings$DataUsageSummaryActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored first so that callers using getInstance can reach this activity while it is still
        // being set up.
        mControlSmartActivity = this;
        mHomeWatcherClass = new HomeWatchClass(this);
        sharedPreferences = getSharedPreferences("pre_letters_lock", MODE_PRIVATE);
        // Both Home and long Home show the normal lock again and finish; if the service instance
        // is null, neither does anything and the activity stays open.
        mHomeWatcherClass.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                ShowLettersLockService instance = ShowLettersLockService.getInstance();
                if (instance != null) {
                    try {
                        instance.visibleLockNormal(true);
                        onFinish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHomeLongPressed() {
                ShowLettersLockService instance = ShowLettersLockService.getInstance();
                if (instance != null) {
                    try {
                        instance.visibleLockNormal(true);
                        onFinish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Must run after the watcher is built, because every build method except buildFlash calls
        // startWatch on it.
        startUp();
    }

    /**
     * Each code tells onActivityResult which launched screen has returned; the emergency dialer
     * uses the literal 12 instead of one of these.
     */
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    private static final int CALCULATOR_ACTIVITY_REQUEST_CODE = 201;
    private static final int ALARMMANAGER_ACTIVITY_REQUEST_CODE = 202;
    private static final int MUSIC_PLAYER_ACTIVITY_REQUEST_CODE = 203;
    private static final int FLIGHT_MODE_ACTIVITY_REQUEST_CODE = 204;
    private static final int AIRPLANE_MODE_ACTIVITY_REQUEST_CODE = 205;
    private static final int G3_MODE_ACTIVITY_REQUEST_CODE = 206;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the emergency dialer (code 12) the normal lock comes back and watching stops, but
        // this branch does not call onFinish.
        if (requestCode == 12) {
            ShowLettersLockService instance = ShowLettersLockService.getInstance();
            if (instance != null) {
                try {
                    instance.visibleLockNormal(true);
                    mHomeWatcherClass.stopWatch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            ShowLettersLockService instance = ShowLettersLockService.getInstance();
            if (instance != null) {
                try {
                    instance.visibleLock(true);
                    mHomeWatcherClass.stopWatch();
                    onFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CALCULATOR_ACTIVITY_REQUEST_CODE) {
            ShowLettersLockService instance = ShowLettersLockService.getInstance();
            if (instance != null) {
                try {
                    instance.visibleLock(true);
                    mHomeWatcherClass.stopWatch();
                    onFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == ALARMMANAGER_ACTIVITY_REQUEST_CODE) {
            ShowLettersLockService instance = ShowLettersLockService.getInstance();
            if (instance != null) {
                try {
                    instance.visibleLock(true);
                    mHomeWatcherClass.stopWatch();
                    onFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == MUSIC_PLAYER_ACTIVITY_REQUEST_CODE) {
            ShowLettersLockService instance = ShowLettersLockService.getInstance();
            if (instance != null) {
                try {
                    instance.visibleLock(true);
                    mHomeWatcherClass.stopWatch();
                    onFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == FLIGHT_MODE_ACTIVITY_REQUEST_CODE) {
            ShowLettersLockService instance = ShowLettersLockService.getInstance();
            if (instance != null) {
                try {
                    instance.visibleLock(true);
                    mHomeWatcherClass.stopWatch();
                    onFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == G3_MODE_ACTIVITY_REQUEST_CODE) {
            ShowLettersLockService instance = ShowLettersLockService.getInstance();
            if (instance != null) {
                try {
                    instance.visibleLock(true);
                    mHomeWatcherClass.stopWatch();
                    onFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == AIRPLANE_MODE_ACTIVITY_REQUEST_CODE) {
            ShowLettersLockService instance = ShowLettersLockService.getInstance();
            if (instance != null) {
                try {
                    instance.visibleLock(true);
                    mHomeWatcherClass.stopWatch();
                    onFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Matches the key without regard to case; a missing or unknown key launches nothing.
     */
    private void startUp() {
        Intent intent = getIntent();
        String key = intent.getStringExtra("key_start");
        if (key != null) {
            if (key.equalsIgnoreCase("calculator")) {
                buildCalculator();
            } else if (key.equalsIgnoreCase("alarm")) {
                buildAlarmclock();
            } else if (key.equalsIgnoreCase("iphone_camera")) {
                buildCamera();
            } else if (key.equalsIgnoreCase("emergency")) {
                buildEmergencyDialer();
            }  else if (key.equalsIgnoreCase("flash")) {
                buildFlash();
            } else if (key.equalsIgnoreCase("music")) {
                buildMusicPlayer();
            } else if (key.equalsIgnoreCase("filghtmode")) {
                buildpflightmode();
            } else if (key.equalsIgnoreCase("plane")) {
                buildPlaneMode();
            } else if (key.equalsIgnoreCase("3g")) {
                build3G();
            }
        }
    }

    /**
     * Stopping the watcher and nulling it makes a repeat call skip that step; finish is called
     * before the static instance is cleared.
     */
    public void onFinish() {
        try {
            if (mHomeWatcherClass != null) {
                mHomeWatcherClass.stopWatch();
                mHomeWatcherClass = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        mControlSmartActivity = null;
    }

    /**
     * Build alarmclock.
     *
     */
    public void buildAlarmclock() {
        // The lock is hidden and Home watching starts before the alarm screen opens, so Home
        // returns to the lock and the result brings it back. Any exception is logged.
        ShowLettersLockService instance = ShowLettersLockService.getInstance();
        if (instance != null) {
            try {
                instance.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
                Intent alarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
                alarmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(alarmIntent, ALARMMANAGER_ACTIVITY_REQUEST_CODE);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    public void buildPlaneMode() {
        ShowLettersLockService instance = ShowLettersLockService.getInstance();
        if (instance != null) {
            try {
                instance.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, AIRPLANE_MODE_ACTIVITY_REQUEST_CODE);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    /**
     * Only ActivityNotFoundException is caught here, so when the data usage component is absent
     * the call is logged and nothing opens.
     */
    public void build3G() {
        ShowLettersLockService instance = ShowLettersLockService.getInstance();
        if (instance != null) {
            try {
                instance.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
                final Intent dataSettings = new Intent(Intent.ACTION_MAIN, null);
                dataSettings.setComponent(new ComponentName(SETTINGS_PACKAGE, SETTINGS_CLASS_DATA_USAGE_SETTINGS));
                dataSettings.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(dataSettings, G3_MODE_ACTIVITY_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Log.v("fff", "Data settings usage Activity is not present");
            }
        }
    }

    /**
     * Build emergency Dialer Screen.
     */
    public void buildEmergencyDialer() {
        // Launches with request code 12 and has no try block, unlike the other build methods.
        ShowLettersLockService instance = ShowLettersLockService.getInstance();
        if (instance != null) {
            instance.visibleLockNormal(false);
            mHomeWatcherClass.startWatch();
            Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Build image's camera.
     */
    public void buildCamera() {
        ShowLettersLockService instance = ShowLettersLockService.getInstance();
        if (instance != null) {
            try {
                instance.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
                // The still image camera's result comes back under
                // CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE, which onActivityResult handles.
                final Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    public void buildpflightmode() {
        ShowLettersLockService instance = ShowLettersLockService.getInstance();
        if (instance != null) {
            try {
                instance.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
                final Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, FLIGHT_MODE_ACTIVITY_REQUEST_CODE);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    public void buildMusicPlayer() {
        ShowLettersLockService instance = ShowLettersLockService.getInstance();
        if (instance != null) {
            try {
                instance.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
                Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, MUSIC_PLAYER_ACTIVITY_REQUEST_CODE);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    /**
     * Build calculator.
     */
    public void buildCalculator() {
        ShowLettersLockService instance = ShowLettersLockService.getInstance();
        if (instance != null) {
            try {
                instance.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
                String name;
                ArrayList<HashMap<String, Object>> listApps = new ArrayList<>();
                HashMap<String, Object> mapApp;
                final PackageManager pm = getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(0);

                // Take the first installed package whose name looks like a calculator
                for (PackageInfo packageInfo : packages) {
                    // The package name is lowercased before the test, so "com.example.Calculator"
                    // becomes "com.example.calculator" and matches "calcul".
                    name = packageInfo.packageName.toLowerCase();

                    if (name.contains("calcul")) {
                        mapApp = new HashMap<>();
                        mapApp.put("appName", packageInfo.applicationInfo.
                                loadLabel(pm));
                        mapApp.put("packageName", packageInfo.packageName);
                        listApps.add(mapApp);
                        break;
                    }
                }

                // When no package matched, nothing is launched.
                if (listApps.size() > 0) {
                    String pname = (String) listApps.get(0).get("packageName");
                    // Returns null for a package with no launch activity; the exception from
                    // setFlags is then caught and logged below.
                    Intent launchIntent = pm.getLaunchIntentForPackage(pname);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(launchIntent,
                            CALCULATOR_ACTIVITY_REQUEST_CODE);
                }
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    /**
     * Opens the camera and shows a toast when the device reports no flash; it does not light the
     * torch, which happens through checkflash.
     */
    public void buildFlash () {
        getCamera();
        checkflashsystem(this);
    }
    public static void getCamera() {
        // Opens only when no camera is held; a RuntimeException from open is swallowed, leaving
        // camera and params null so the flash methods return early.
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }
    public void addflashmode(ImageButton imgFlash) {
        try {
            // The icon follows the mode stored in params; if params is null the exception path
            // releases the camera and shows the off icon.
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode()))
                imgFlash.setImageResource(R.drawable.ic_flash_on);
            else
                imgFlash.setImageResource(R.drawable.ic_flash_off);
        }catch (Exception e){
            stopCamera();
            imgFlash.setImageResource(R.drawable.ic_flash_off);
        }

    }
    public Boolean checkFlashship(Context context) {
        // Reads the system feature flag through the application context and caches it in hasFlash.
        this.hasFlash = context.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        return this.hasFlash;
    }
    public boolean checkflashsystem(Context context){
        // Shows "no flash!" and returns false when the flash feature is absent; true otherwise.
        if (!checkFlashship(context)) {
            Toast.makeText(context, "no flash!", Toast.LENGTH_SHORT).show();

            return false;
        }
        return true;
    }
    /**
     * onImage is the image for the on state and offImage the image for the off state. isFlashOn
     * belongs to each instance while the camera is static, so a new instance starts at false.
     */
    public void checkflash(ImageView imgFlash, int onImage, int offImage) {
        // Toggles from the instance flag, not from the mode the camera currently reports.
        if (this.isFlashOn) {
            turnOffFlash(imgFlash, onImage, offImage);
        } else {
            turnOnFlash(imgFlash, onImage, offImage);
        }
    }
    private void turnOffFlash(ImageView imgFlash, int onImage, int offImage) {
        if (this.isFlashOn) {
            // With no camera or parameters the flag and icon stay unchanged.
            if ((camera == null) || (params == null)) {
                return;
            }
            // Fresh parameters are read before the flash mode is set, so the values applied carry
            // the camera's current settings.
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            // The flag must change before toggleButtonImage, which picks the image from it.
            this.isFlashOn = false;
            toggleButtonImage(imgFlash, onImage, offImage);
        }
    }
    /**
     * Shows onImage when isFlashOn is true and offImage otherwise; the result depends on the
     * flag's value at the moment of the call.
     */
    private void toggleButtonImage(ImageView imgFlash, int onImage, int offImage) {
        if (this.isFlashOn) {
            imgFlash.setImageResource(onImage);
        } else {
            imgFlash.setImageResource(offImage);
        }
    }
    private void turnOnFlash(ImageView imgFlash, int onImage, int offImage) {
        if (!this.isFlashOn) {
            // Returns silently when getCamera failed to open the camera.
            if ((camera == null) || (params == null)) {
                return;
            }
            params = camera.getParameters();
            // Sets torch mode, applies it, then starts the preview before marking the flash as on.
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
            this.isFlashOn = true;
            toggleButtonImage(imgFlash, onImage, offImage);
        }
    }
    public void stopCamera() {
        try {
            // Nulling after release lets the next getCamera open the camera again; params is left
            // as it was.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
