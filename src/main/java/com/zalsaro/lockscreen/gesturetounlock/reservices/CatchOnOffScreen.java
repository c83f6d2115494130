/*
 * Brings up the app's own lock screen in response to screen-off, screen-on and boot broadcasts,
 * but only while the enable flag in the app's preferences is true. On screen off it clears the
 * preview flag and starts a countdown of the stored delay in seconds. When the countdown ends,
 * startLetterLocks shows or starts the overlay service and then launches the control activity.
 * Screen on cancels the countdown held by this instance, so waking the phone within the delay does
 * not lock it. A call-state listener owned by the instance sets isCalling, and screen off does
 * nothing while a call is ringing or active.
 */
package com.zalsaro.lockscreen.gesturetounlock.reservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalsaro.lockscreen.gesturetounlock.activitys.ControlLockMainActivity;
import com.zalsaro.lockscreen.gesturetounlock.services.ShowLettersLockService;
import com.zalsaro.lockscreen.gesturetounlock.utils.Constand;
import com.zalsaro.lockscreen.gesturetounlock.utils.Method;

public class CatchOnOffScreen extends BroadcastReceiver {
    /**
     * Written by the call-state listener and read on screen off. It stays false until the first
     * call-state report arrives.
     */
    private boolean isCalling;
    private Context mContext;
    private Method method;
    /**
     * Holds the pending lock delay so that a later screen-on broadcast to the same instance can
     * cancel it.
     */
    private CountDownTimer countDownTimer;
    private MyPhoneStateCallingListener phoneListener;

    public CatchOnOffScreen() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            mContext = context;
            method = new Method(mContext);
            SharedPreferences settings = context.getSharedPreferences(Constand.LETTERS_LOCK, Context.MODE_PRIVATE);
            // Every action is ignored while the lock is disabled or the flag is missing, including
            // the boot actions.
            if (settings.getBoolean(Constand.ENABLE_LOCK, false)) {
                TelephonyManager telephony = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                // The listener sets isCalling. The screen-off branch below skips locking while it
                // is true, i.e. while the phone is ringing or off-hook. It is registered once for
                // this receiver.
                if (phoneListener == null) {
                    phoneListener = new MyPhoneStateCallingListener();
                    telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                    if (!isCalling) {
                        try {
                            // The preview flag is cleared on each screen off, before the delay
                            // starts.
                            method.SaveBoolean(false, Constand.PREVIEW, settings);
                            // The stored delay is in whole seconds. A missing key gives 0, which
                            // ends the countdown at once.
                            int timeLock = settings.getInt(Constand.TIME_LOCK, 0);
                            // The delay in seconds is scaled to milliseconds. For example, a
                            // TIME_LOCK of 5 gives 5000 ms, so onFinish runs about five seconds
                            // after screen off. onTick is empty because only the end of the
                            // countdown matters.
                            countDownTimer = new CountDownTimer(timeLock * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    startLetterLocks(mContext);
                                }
                            }.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If reading the delay or starting the timer throws, a zero-length
                            // countdown still brings the lock up without any delay.
                            countDownTimer = new CountDownTimer(0, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    startLetterLocks(mContext);
                                }
                            }.start();
                        }
                    }
                } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED) ||
                        intent.getAction().equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON")) {
                    // After boot the lock is shown at once, with no delay and no call check.
                    startLetterLocks(context);
                }
            }
        }
    }

    /**
     * Finishes any running control activity first, so that only the one launched below remains. It
     * then reuses the overlay service through its static instance and makes its lock visible, or
     * starts the service when no instance exists. FLAG_ACTIVITY_NEW_TASK is required because the
     * context passed in here is not an activity.
     */
    private void startLetterLocks(Context context) {
        if(ControlLockMainActivity.getInstance()!=null){
            ControlLockMainActivity.getInstance().onFinish();
        }
        if (ShowLettersLockService.getInstance() != null) {
            ShowLettersLockService.getInstance().visibleLock(true);

        } else {
            context.startService(new Intent(context, ShowLettersLockService.class));
        }
        Intent intent = new Intent(context, ControlLockMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Ringing and off-hook both count as being in a call, and idle clears the flag. Any other
     * state value leaves isCalling unchanged.
     */
    private class MyPhoneStateCallingListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    isCalling = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isCalling = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    isCalling = true;
                    break;
            }
        }
    }

}
