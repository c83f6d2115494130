/*
 * A sticky service that disables the system keyguard when the lock is enabled in preferences at
 * creation. It then registers a CatchOnOffScreen receiver for screen and boot actions. Destroying
 * the service unregisters that receiver and re-enables the keyguard. A static field exposes the
 * running instance through getInstance. onFinish unregisters the receiver and clears that
 * reference without stopping the service. If the lock was disabled at creation, no receiver or
 * keyguard lock exists, and the teardown calls skip them through their null checks.
 */
package com.zalsaro.lockscreen.gesturetounlock.services;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zalsaro.lockscreen.gesturetounlock.reservices.CatchOnOffScreen;
import com.zalsaro.lockscreen.gesturetounlock.utils.Constand;

public class LockScreenService extends Service {

    private BroadcastReceiver mLockscreenReceiver;
    private KeyguardManager mKeyManager = null;
    private KeyguardManager.KeyguardLock mKeyLock = null;
    private SharedPreferences sharedPreferences;
    private boolean isLock;

    /**
     * Set in onCreate and cleared in onFinish, so getInstance returns null before creation or
     * after onFinish.
     */
    public static LockScreenService mLockScreenService;

    public static LockScreenService getInstance() {
        return mLockScreenService;
    }

    public LockScreenService() {
    }

    /**
     * Passing true registers the receiver for the four actions, and passing false unregisters it
     * if one was created. The true case depends on mLockscreenReceiver having been created first
     * in onCreate.
     */
    private void checkStateScreen(boolean isCheck) {
        if (isCheck) {
            final IntentFilter filters = new IntentFilter();
            filters.addAction(Intent.ACTION_SCREEN_OFF);
            filters.addAction(Intent.ACTION_SCREEN_ON);
            filters.addAction(Intent.ACTION_BOOT_COMPLETED);
            filters.addAction("android.intent.action.QUICKBOOT_POWERON");
            registerReceiver(mLockscreenReceiver, filters);
        } else {
            if (mLockscreenReceiver != null) {
                unregisterReceiver(mLockscreenReceiver);
            }
        }
    }

    @Override
    public void onCreate() {
        mLockScreenService = this;
        sharedPreferences=getSharedPreferences(Constand.LETTERS_LOCK,Context.MODE_PRIVATE);
        // The flag is read only here, so changing it later has no effect on a running service
        // until onCreate runs again.
        isLock = sharedPreferences.getBoolean(Constand.ENABLE_LOCK,false);
        if(isLock) {
            mLockscreenReceiver = new CatchOnOffScreen();
            initKeyguardService();
            setStandardKeyguardState(false);
            checkStateScreen(true);
        }
        super.onCreate();
    }


    /**
     * Fetches the keyguard manager and creates the keyguard lock, with the tag shown, that
     * setStandardKeyguardState uses to turn the system lock screen off and back on.
     */
    private void initKeyguardService() {
        if (mKeyManager != null) {
            mKeyManager = null;
        }
        mKeyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        if (mKeyManager != null) {
            if (mKeyLock != null) {
                mKeyLock = null;
            }
            mKeyLock = mKeyManager.newKeyguardLock("IN");
        }
    }

    /**
     * Passing true re-enables the system keyguard through the lock, and passing false disables it.
     * Disabling depends on initKeyguardService having run first.
     */
    private void setStandardKeyguardState(boolean isEnable) {

        if (isEnable) {
            if (mKeyLock != null) {
                mKeyLock.reenableKeyguard();
            }
        } else {
            if (mKeyManager != null) {
                mKeyLock.disableKeyguard();
            }
        }
    }

    @Override
    public void onDestroy() {
        checkStateScreen(false);
        setStandardKeyguardState(true);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. Recreation runs
        // onCreate again, which re-reads the enable flag.
        return START_STICKY;
    }

    public void onFinish() {
        checkStateScreen(false);
        mLockScreenService = null;
    }

}
