/*
 * Settings screen for a lock screen. Each tapped row goes through onClick, which reads flags from
 * the "pre_letters_lock" preferences and then does one of two things: it flips a flag and its
 * switch image, or it first hands off to a setup or verification activity. onResume repaints all
 * seven switch images and the time label from the same flags, so changes made by the activities
 * launched from here appear on return. LockScreenService is started or stopped together with the
 * "enable_lock" flag, and ShowLettersLockService serves the preview. Dialogs for wallpaper, date
 * format, lock time and slide text each write their own key, and a gallery pick returns through
 * onActivityResult under request code 1.
 */
package com.zalsaro.lockscreen.gesturetounlock;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zalsaro.lockscreen.gesturetounlock.activitys.ChangesGestureActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.ChangesPassActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.CheckGestureActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.CheckPasscodeActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.CheckPasscodeToSetGestureActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.SetGestureActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.SetKeypadActivity;
import com.zalsaro.lockscreen.gesturetounlock.activitys.SetWallpagerActivity;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIBoldTextView;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIRegularTextView;
import com.zalsaro.lockscreen.gesturetounlock.services.LockScreenService;
import com.zalsaro.lockscreen.gesturetounlock.services.ShowLettersLockService;
import com.zalsaro.lockscreen.gesturetounlock.utils.AdsUtils;
import com.zalsaro.lockscreen.gesturetounlock.utils.Method;

import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Method method;
    /**
     * Each image shows switch_on or switch_off for one preference flag: pass, vibration, lock,
     * gesture, show drawing, keypad and sound.
     */
    private ImageView swEnablePass, swEnableVibration, swEnableLock, swEnableGesture, swShowGestureWhenDraw, swEnableKeypad, swEnableSound;
    /**
     * Chooses which key the colour dialog's OK button writes. The button reads it only when
     * clicked, so it must be set before showDialogToSelectColor opens the dialog.
     */
    private boolean isColorDateTime;
    private SharedPreferences sharedPreferences;
    /**
     * Created once in findView, played when sound is switched on, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private SFUIRegularTextView tv_timeLock;
    /**
     * The same instance is built once in findView and then passed to showInterstitiaAds after each
     * navigation that shows an ad.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private AdsUtils adsUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // findView must run here because it sets sharedPreferences and the switch fields that
        // onResume reads right after onCreate. Without it those fields would still be null.
        findView();
        // Runs after the views are bound, so the overlay settings screen opens on top of a fully
        // built activity.
        checkPemission();
    }

    private void findView() {
        method = new Method(this);
        // MediaPlayer.create returns null when the resource cannot be prepared, which is why the
        // field is null-checked before start and release.
        mediaPlayer = MediaPlayer.create(this, R.raw.screen_sound);
        // Every flag this screen reads or writes lives in this one private preferences file.
        sharedPreferences = getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
        findViewById(R.id.rltGestureColor).setOnClickListener(this);
        findViewById(R.id.rltWallpaper).setOnClickListener(this);
        findViewById(R.id.rltChangeEnableGesture).setOnClickListener(this);
        findViewById(R.id.rltColorDateTime).setOnClickListener(this);
        findViewById(R.id.rltDateFormat).setOnClickListener(this);
        findViewById(R.id.rltLockSound).setOnClickListener(this);
        findViewById(R.id.rltVibration).setOnClickListener(this);
        findViewById(R.id.lnlSetTextSlide).setOnClickListener(this);
        findViewById(R.id.rltTimeLock).setOnClickListener(this);
        findViewById(R.id.rltShareWithFriend).setOnClickListener(this);
        findViewById(R.id.rltRate).setOnClickListener(this);
        findViewById(R.id.rltPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.rltEnableKeypad).setOnClickListener(this);
        findViewById(R.id.lnlPreview).setOnClickListener(this);
        findViewById(R.id.rltSetPin).setOnClickListener(this);
        findViewById(R.id.lnlSetLockscreen).setOnClickListener(this);
        findViewById(R.id.rltEnableGesture).setOnClickListener(this);
        findViewById(R.id.rltShowGestureWhenDraw).setOnClickListener(this);
        findViewById(R.id.rltChangePass).setOnClickListener(this);
        swEnablePass = findViewById(R.id.swEnablePass);
        swEnableVibration = findViewById(R.id.swEnableVibration);
        swEnableLock = findViewById(R.id.swEnableLock);
        swEnableGesture = findViewById(R.id.swEnableGesture);
        swShowGestureWhenDraw = findViewById(R.id.swShowGestureWhenDraw);
        swEnableKeypad = findViewById(R.id.swEnableKeypad);
        swEnableSound = findViewById(R.id.swEnableSound);
        tv_timeLock = findViewById(R.id.tv_timeLock);
        // The ad object is created before AdsUtils builds it, and this same instance is shown
        // later. Replacing it elsewhere would show an ad that was never loaded.
        mInterstitialAd = new InterstitialAd(this);
        mAdView = findViewById(R.id.adView);
        adsUtils = new AdsUtils(this);
        adsUtils.buildBannerAds(mAdView);
        adsUtils.buildInterstitialAds(mInterstitialAd);
    }

    @Override
    public void onClick(View v) {
        // Every row registered in findView has a case here. Rows that need a check first only
        // launch an activity; the others change flags and switch images directly.
        switch (v.getId()) {
            case R.id.rltGestureColor:
                // False sends the picked colour to "color_gesture" rather than "color_date_time".
                isColorDateTime = false;
                showDialogToSelectColor();
                break;
            case R.id.rltWallpaper:
                // The wallpaper source dialog opens only once read storage permission is granted.
                // A denial shows a toast and opens nothing.
                Dexter.withActivity(this).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        setWallpapers();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toast.makeText(MainActivity.this, R.string.photo_access, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continuing the token lets the system permission prompt appear instead of
                        // leaving the request pending at the rationale step.
                        token.continuePermissionRequest();
                    }
                }).check();
                break;
            case R.id.rltEnableGesture: {
                boolean isEnableLockH = sharedPreferences.getBoolean("enable_lock", false);
                boolean isEnableGestureH = sharedPreferences.getBoolean("enable_gesture", false);
                boolean isEnableKeypadH = sharedPreferences.getBoolean("enable_keypad", false);
                boolean isEnablePasscodeH = sharedPreferences.getBoolean("enable_pass", false);
                // && binds tighter than ||, so setup opens when gesture is off and either keypad
                // or passcode is off. Example: gesture false, keypad true, pass false opens setup.
                // Gesture false, keypad true, pass true falls to the passcode check. Gesture true
                // with pass false goes to the gesture check.
                if (!isEnableGestureH && !isEnableKeypadH || (isEnableGestureH == false && isEnableKeypadH == true && isEnablePasscodeH == false)) {
                    Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            // The setup activity is started before the ad is shown, so the ad
                            // appears over it. This ordering is repeated in the other branches.
                            startActivity(new Intent(MainActivity.this, SetGestureActivity.class));
                            adsUtils.showInterstitiaAds(mInterstitialAd);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            Toast.makeText(MainActivity.this, R.string.photo_access, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
                } else if (isEnablePasscodeH) {
                    // With a passcode set, that passcode must be verified before the gesture
                    // setting can be changed.
                    Intent intent = new Intent(MainActivity.this, CheckPasscodeToSetGestureActivity.class);
                    startActivity(intent);
                    adsUtils.showInterstitiaAds(mInterstitialAd);
                } else if (isEnableGestureH) {
                    Intent intent = new Intent(MainActivity.this, CheckGestureActivity.class);
                    // The "enable_lock" string extra is what separates this launch from the keypad
                    // and lock-screen launches, which pass "enable_keypad" and "dis_lock" to the
                    // same activity.
                    intent.putExtra("enable_lock", "dis_gesture");
                    startActivity(intent);
                    adsUtils.showInterstitiaAds(mInterstitialAd);
                }
                break;
            }
            case R.id.rltChangeEnableGesture:
                // A gesture can be changed only after one exists; otherwise a toast is shown and
                // no activity starts.
                if (sharedPreferences.getBoolean("enable_gesture", false)) {
                    startActivity(new Intent(MainActivity.this, ChangesGestureActivity.class));
                    adsUtils.showInterstitiaAds(mInterstitialAd);
                } else {
                    Toast.makeText(this, "Enable gesture lock!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rltChangePass:
                // The same rule applies to passcodes: ChangesPassActivity opens only when
                // "enable_pass" is already set.
                if (sharedPreferences.getBoolean("enable_pass", false)) {
                    startActivity(new Intent(MainActivity.this, ChangesPassActivity.class));
                    adsUtils.showInterstitiaAds(mInterstitialAd);
                } else {
                    Toast.makeText(this, "Enable pass!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rltColorDateTime:
                isColorDateTime = true;
                showDialogToSelectColor();
                break;
            case R.id.rltDateFormat:
                setDateTimeFormat();
                break;
            case R.id.rltEnableKeypad:
                boolean isEnableKeypad = sharedPreferences.getBoolean("enable_keypad", false);
                boolean isEnableGesture = sharedPreferences.getBoolean("enable_gesture", false);
                // Turning the keypad on while a gesture is active needs the gesture verified
                // first. The flags are left unchanged here and the check activity is told the
                // purpose through the extra.
                if (!isEnableKeypad && isEnableGesture) {
                    Intent intent = new Intent(MainActivity.this, CheckGestureActivity.class);
                    intent.putExtra("enable_lock", "enable_keypad");
                    startActivity(intent);
                } else if (isEnableKeypad && sharedPreferences.getBoolean("enable_pass", false)) {
                    Intent intent = new Intent(MainActivity.this, CheckPasscodeActivity.class);
                    intent.putExtra("isDisablePass", true);
                    startActivity(intent);
                } else {
                    // With no check needed, the keypad flag is toggled directly. Example: keypad
                    // false and gesture false takes the else branch, which turns the keypad on and
                    // also the lock if it was off.
                    if (isEnableKeypad) {
                        method.SaveBoolean(false, "enable_keypad", sharedPreferences);
                        swEnableKeypad.setImageResource(R.drawable.switch_off);
                        // Turning the keypad off here also clears "enable_lock" and stops
                        // LockScreenService, so the lock is never left on with no unlock method.
                        method.SaveBoolean(false, "enable_lock", sharedPreferences);
                        swEnableLock.setImageResource(R.drawable.switch_off);
                        stopService(new Intent(MainActivity.this, LockScreenService.class));
                    } else {
                        method.SaveBoolean(true, "enable_keypad", sharedPreferences);
                        swEnableKeypad.setImageResource(R.drawable.switch_on);
                        boolean isEnableLock = sharedPreferences.getBoolean("enable_lock", false);
                        // The lock flag and service are touched only when the lock was off, so an
                        // already enabled lock is not started again.
                        if (!isEnableLock) {
                            method.SaveBoolean(true, "enable_lock", sharedPreferences);
                            swEnableLock.setImageResource(R.drawable.switch_on);
                            startService(new Intent(MainActivity.this, LockScreenService.class));
                        }
                    }
                }
                break;
            case R.id.rltLockSound:
                enableSound();
                break;
            case R.id.rltVibration:
                enableVibration();
                break;
            case R.id.lnlSetTextSlide:
                setTextSlide();
                break;
            case R.id.rltTimeLock:
                setTimeLock();
                break;
            case R.id.rltShareWithFriend:
                // Share, rate and privacy rows only delegate to the helper object; nothing on this
                // screen changes for them.
                method.shareAppWithIntent(MainActivity.this);
                break;
            case R.id.rltRate:
                method.requestRate(this, sharedPreferences);
                break;
            case R.id.rltPrivacyPolicy:
                method.readPolicy("https://privacy.example/policy", this);
                break;
            case R.id.lnlPreview:
                preview();
                break;
            case R.id.rltSetPin:
                // Setting a PIN needs the keypad enabled. If a passcode already exists, it is
                // verified before a new one can be set.
                if (sharedPreferences.getBoolean("enable_keypad", false)) {
                    if (sharedPreferences.getBoolean("enable_pass", false)) {
                        Intent intent = new Intent(MainActivity.this, CheckPasscodeActivity.class);
                        intent.putExtra("isDisablePass", true);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(MainActivity.this, SetKeypadActivity.class));
                        adsUtils.showInterstitiaAds(mInterstitialAd);
                    }
                } else {
                    Toast.makeText(this, "Enable Keypad!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lnlSetLockscreen: {
                boolean isEnableKeypadH = sharedPreferences.getBoolean("enable_keypad", false);
                boolean isEnableGestureH = sharedPreferences.getBoolean("enable_gesture", false);
                boolean isEnableLockH = sharedPreferences.getBoolean("enable_lock", false);
                boolean isEnablePasscodeH = sharedPreferences.getBoolean("enable_pass", false);
                // When nothing is enabled, the lock is turned on with the keypad as its default
                // method and the service is started.
                if (!isEnableKeypadH && !isEnableGestureH && !isEnableLockH) {
                    startService(new Intent(MainActivity.this, LockScreenService.class));
                    swEnableLock.setImageResource(R.drawable.switch_on);
                    swEnableKeypad.setImageResource(R.drawable.switch_on);
                    method.SaveBoolean(true, "enable_lock", sharedPreferences);
                    method.SaveBoolean(true, "enable_keypad", sharedPreferences);
                } else if (!isEnableKeypadH && !isEnableGestureH && isEnableLockH) {
                    stopService(new Intent(MainActivity.this, LockScreenService.class));
                    swEnableLock.setImageResource(R.drawable.switch_off);
                    method.SaveBoolean(false, "enable_lock", sharedPreferences);
                } else if (isEnablePasscodeH) {
                    Intent intent = new Intent(MainActivity.this, CheckPasscodeActivity.class);
                    intent.putExtra("enable_lock", true);
                    startActivity(intent);
                    adsUtils.showInterstitiaAds(mInterstitialAd);
                } else if (isEnableGestureH) {
                    Intent intent = new Intent(MainActivity.this, CheckGestureActivity.class);
                    intent.putExtra("enable_lock", "dis_lock");
                    startActivity(intent);
                    adsUtils.showInterstitiaAds(mInterstitialAd);
                } else if (isEnableLockH && !isEnablePasscodeH && !isEnableGestureH) {
                    stopService(new Intent(MainActivity.this, LockScreenService.class));
                    swEnableLock.setImageResource(R.drawable.switch_off);
                    swEnableKeypad.setImageResource(R.drawable.switch_off);
                    method.SaveBoolean(false, "enable_lock", sharedPreferences);
                    method.SaveBoolean(false, "enable_keypad", sharedPreferences);
                }
                // Open the vendor's auto-start settings so the lock service may run in background
                try {
                    Intent intent = new Intent();
                    // Manufacturer names are compared case-insensitively, and only a few makers
                    // get a component set.
                    String manufacturer = android.os.Build.MANUFACTURER;
                    if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                    } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                    } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                    } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                    }
                    // The intent is resolved before it is launched, so startActivity runs only
                    // when a matching screen exists. This block runs after whichever branch above
                    // ran, including those that launched a verification activity.
                    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() > 0) {
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.rltShowGestureWhenDraw:
                // "show_drawing" defaults to true, the same default onResume uses, so the first
                // tap turns it off.
                boolean isShowGesture = sharedPreferences.getBoolean("show_drawing", true);
                boolean isEnabledGesture = sharedPreferences.getBoolean("enable_gesture", false);
                boolean isLock = sharedPreferences.getBoolean("enable_lock", false);
                // This option can be toggled only when the lock is on and a gesture is set.
                // Otherwise a toast names the missing one.
                if (!isLock) {
                    Toast.makeText(this, R.string.enable_lockscreen, Toast.LENGTH_SHORT).show();
                } else {
                    if (isEnabledGesture) {
                        if (isShowGesture) {
                            method.SaveBoolean(false, "show_drawing", sharedPreferences);
                            swShowGestureWhenDraw.setImageResource(R.drawable.switch_off);
                        } else {
                            method.SaveBoolean(true, "show_drawing", sharedPreferences);
                            swShowGestureWhenDraw.setImageResource(R.drawable.switch_on);
                        }
                    } else {
                        Toast.makeText(this, R.string.enable_gesture, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    public void checkPemission() {
        // Overlay permission is checked at runtime only from API 23. Below that, the settings
        // intent is never sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // Nothing acts on request code 101, because onActivityResult only handles code 1.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 101);
            }
        }
    }

    @Override
    protected void onResume() {
        // The switches are repainted on every resume because the verification and setup activities
        // started from this screen change these flags while it is hidden.
        if (sharedPreferences.getBoolean("enable_sound", false)) {
            swEnableSound.setImageResource(R.drawable.switch_on);
        } else {
            swEnableSound.setImageResource(R.drawable.switch_off);
        }
        if (sharedPreferences.getBoolean("enable_vibration", false)) {
            swEnableVibration.setImageResource(R.drawable.switch_on);
        } else {
            swEnableVibration.setImageResource(R.drawable.switch_off);
        }
        if (sharedPreferences.getBoolean("enable_keypad", false)) {
            swEnableKeypad.setImageResource(R.drawable.switch_on);
        } else {
            swEnableKeypad.setImageResource(R.drawable.switch_off);
        }
        if (sharedPreferences.getBoolean("show_drawing", true)) {
            swShowGestureWhenDraw.setImageResource(R.drawable.switch_on);
        } else {
            swShowGestureWhenDraw.setImageResource(R.drawable.switch_off);
        }
        if (sharedPreferences.getBoolean("enable_gesture", false)) {
            swEnableGesture.setImageResource(R.drawable.switch_on);
        } else {
            swEnableGesture.setImageResource(R.drawable.switch_off);
        }
        if (sharedPreferences.getBoolean("enable_lock", false)) {
            swEnableLock.setImageResource(R.drawable.switch_on);
        } else {
            swEnableLock.setImageResource(R.drawable.switch_off);
        }
        if (sharedPreferences.getBoolean("enable_pass", false)) {
            swEnablePass.setImageResource(R.drawable.switch_on);
        } else {
            swEnablePass.setImageResource(R.drawable.switch_off);
        }
        // The stored lock time is shown in seconds, as "0 s" when unset, with the same format
        // setTimeLock uses.
        tv_timeLock.setText(String.valueOf(sharedPreferences.getInt("time_lock", 0)).concat(" s"));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release frees the player created in findView. The null check covers a create call that
        // returned null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Toggles "enable_sound", plays the sample only when sound is turned on, and stays silent when
     * it is turned off.
     */
    private void enableSound() {
        boolean isSound = sharedPreferences.getBoolean("enable_sound", false);
        if (isSound) {
            method.SaveBoolean(false, "enable_sound", sharedPreferences);
            swEnableSound.setImageResource(R.drawable.switch_off);
        } else {
            method.SaveBoolean(true, "enable_sound", sharedPreferences);
            swEnableSound.setImageResource(R.drawable.switch_on);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Same toggle pattern as enableSound: a short vibration runs only when vibration is turned on.
     */
    private void enableVibration() {
        boolean isVibration = sharedPreferences.getBoolean("enable_vibration", false);
        if (isVibration) {
            method.SaveBoolean(false, "enable_vibration", sharedPreferences);
            swEnableVibration.setImageResource(R.drawable.switch_off);
        } else {
            method.SaveBoolean(true, "enable_vibration", sharedPreferences);
            swEnableVibration.setImageResource(R.drawable.switch_on);
            method.runVibrate(this);
        }
    }

    private void preview() {
        // The preview flag is written before either path below, so it is already stored when the
        // service shows or starts.
        method.SaveBoolean(true, "preview", sharedPreferences);
        // A running service instance is reused through its static accessor instead of being
        // started a second time.
        if (ShowLettersLockService.getInstance() != null) {
            ShowLettersLockService.getInstance().visibleLock(true);
        } else {
            startService(new Intent(MainActivity.this, ShowLettersLockService.class));
        }
    }

    private void showDialogToSelectColor() {
        final ColorPickerDialogBuilder colorPickerDialogBuilder =
                ColorPickerDialogBuilder
                        .with(this)
                        .setTitle("Choose color")
                        .initialColor(Color.RED)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setColorEditTextColor(Color.BLACK)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        })
                        .setPositiveButton(R.string.ok, new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int selectedColor, Integer[] allColors) {
                                // isColorDateTime is read at click time, so the row that opened
                                // the dialog decides which key gets the colour.
                                if (isColorDateTime) {
                                    method.SaveInt(selectedColor, "color_date_time", sharedPreferences);
                                } else {
                                    method.SaveInt(selectedColor, "color_gesture", sharedPreferences);
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
        colorPickerDialogBuilder.build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the gallery pick started from setWallpapers. Cancelled picks and null data
        // leave every key unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    // The content Uri is turned into a file path by the helper, and that path is
                    // both stored and passed to onRunning.
                    String path = method.getImagePathFromUri(this, uri);
                    method.SaveString(path, "path_wallpaper", sharedPreferences);
                    // "id_wallpaper" and "position_wallpaper" are written together with the path,
                    // so a gallery image replaces any previously chosen built-in wallpaper entry.
                    method.SaveString("0", "id_wallpaper", sharedPreferences);
                    method.SaveInt(100, "position_wallpaper", sharedPreferences);
                    method.onRunning(this,path);
                }
            }
        }
    }

    /**
     * The dialog offers two sources: the gallery, or the app's own wallpaper activity. Either
     * choice dismisses the dialog and then shows an ad.
     */
    private void setWallpapers() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_changes_wallpaper);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        SFUIBoldTextView tv_new_wallpager = dialog.findViewById(R.id.tv_new_wallpager);
        SFUIBoldTextView tv_wallpager_from_gallery = dialog.findViewById(R.id.tv_wallpager_from_gallery);
        tv_wallpager_from_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image comes back in onActivityResult under request code 1, so the two
                // codes must stay equal.
                startActivityForResult(i, 1);
                dialog.dismiss();
                adsUtils.showInterstitiaAds(mInterstitialAd);
            }
        });
        tv_new_wallpager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SetWallpagerActivity.class);
                startActivity(intent);
                dialog.dismiss();
                adsUtils.showInterstitiaAds(mInterstitialAd);
            }
        });
    }

    private void setDateTimeFormat() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_datetime_format);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        // The radio buttons are pre-checked before their listeners are attached, so the initial
        // selection neither saves nor dismisses the dialog.
        RadioButton rdo12H = dialog.findViewById(R.id.rdo12H);
        RadioButton rdo24h = dialog.findViewById(R.id.rdo24h);
        // The format defaults to "24h", as on the lock. Any other stored value than "12h" shows
        // the 24-hour option as selected.
        String currentSelect = sharedPreferences.getString("format_date", "24h");
        if (currentSelect.equalsIgnoreCase("12h")) {
            rdo12H.setChecked(true);
        } else {
            rdo24h.setChecked(true);
        }
        rdo12H.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    method.SaveString("12h", "format_date", sharedPreferences);
                }
                // Dismiss runs on any change, whether the button became checked or unchecked. Only
                // a check writes "format_date".
                dialog.dismiss();
            }
        });
        rdo24h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    method.SaveString("24h", "format_date", sharedPreferences);
                }
                dialog.dismiss();
            }
        });
    }

    private void setTimeLock() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_time_lock);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        final EditText edtTimeLock = dialog.findViewById(R.id.edtTimeLock);
        // The hint shows the current lock time, 0 when unset, so the field itself starts empty.
        int timeLock = sharedPreferences.getInt("time_lock", 0);
        edtTimeLock.setHint(String.valueOf(timeLock));
        SFUIBoldTextView tv_OkTimelock = dialog.findViewById(R.id.tv_OkTimelock);
        SFUIBoldTextView tv_CancelTimelock = dialog.findViewById(R.id.tv_CancelTimelock);
        tv_OkTimelock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank entry keeps the stored value and only refreshes the label from
                // preferences.
                if (!edtTimeLock.getText().toString().trim().equalsIgnoreCase("")) {
                    // The trimmed text is stored as an int number of seconds, and the label uses
                    // the same text. Example: typing " 15 " stores 15 and shows "15 s".
                    method.SaveInt(Integer.parseInt(edtTimeLock.getText().toString().trim()), "time_lock", sharedPreferences);
                    tv_timeLock.setText(edtTimeLock.getText().toString().trim().concat(" s"));
                } else {
                    tv_timeLock.setText(String.valueOf(sharedPreferences.getInt("time_lock", 0)).concat(" s"));
                }
                dialog.dismiss();
            }
        });
        tv_CancelTimelock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setTextSlide() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_text_slide);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        final EditText edtTextSlide = dialog.findViewById(R.id.edtTextSlide);
        // The hint shows the stored slide text, or ">Gesture to unlock" when none is stored.
        String text = sharedPreferences.getString("text_slide", ">Gesture to unlock");
        edtTextSlide.setHint(text);
        SFUIBoldTextView tv_Ok = dialog.findViewById(R.id.tv_Ok);
        SFUIBoldTextView tv_Cancel = dialog.findViewById(R.id.tv_Cancel);
        tv_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is saved as typed, including an empty string when the field is
                // left blank.
                method.SaveString(edtTextSlide.getText().toString().trim(), "text_slide", sharedPreferences);
                dialog.dismiss();
            }
        });
        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only once "rate_app" is true. Until then each back press shows
        // the rate request instead.
        boolean isRate = sharedPreferences.getBoolean("rate_app", false);
        if (isRate) {
            super.onBackPressed();
            finish();
        } else {
            method.requestRate(MainActivity.this, sharedPreferences);
        }
    }
}
