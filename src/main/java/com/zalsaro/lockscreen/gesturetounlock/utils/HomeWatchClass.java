package com.zalsaro.lockscreen.gesturetounlock.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalsaro.lockscreen.gesturetounlock.callbacks.OnHomePressedListener;

/**
 * Watches the home key through the close-system-dialogs broadcast while started: reason "homekey"
 * is a press and "recentapps" a long press.
 */
public class HomeWatchClass {

    private Context mContext;
    private OnHomePressedListener mListener;

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (reason != null && mListener != null) {
                if (reason.equals("homekey")) {
                    mListener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    mListener.onHomeLongPressed();
                }
            }
        }
    };

    public HomeWatchClass(Context mContext) {
        this.mContext = mContext;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        mContext.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Throws IllegalArgumentException when not watching; the callers catch it.
     */
    public void stopWatch() {
        mContext.unregisterReceiver(homeKeyReceiver);
    }
}
