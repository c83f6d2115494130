/*
 * Camera panel of the lock screen, inflated through a static factory. The factory keeps the
 * context, the parent group and the last inflated instance in static fields, which getInstance
 * returns. openCamera hands off to the running control activity if one exists. Otherwise it starts
 * that activity in a new task with a key_start extra.
 */
package com.zalsaro.lockscreen.gesturetounlock.layouts;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalsaro.lockscreen.gesturetounlock.R;
import com.zalsaro.lockscreen.gesturetounlock.activitys.ControlSmartActivity;

public class CameraLockScreenDefault extends RelativeLayout {

    public static Context mContext;
    public static ViewGroup mViewGroup;

    public static CameraLockScreenDefault mCameraLockScreenDefault;

    public CameraLockScreenDefault(Context context) {
        super(context);
    }

    public CameraLockScreenDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraLockScreenDefault(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static CameraLockScreenDefault getInstance() {
        return mCameraLockScreenDefault;
    }

    /**
     * Inflates without attaching to viewGroup, because attachToRoot is false; the parent is only
     * remembered. Each call replaces the stored context, parent and instance.
     */
    public static CameraLockScreenDefault getLayoutFromXml(Context context, ViewGroup viewGroup) {
        mContext = context;
        mViewGroup = viewGroup;
        mCameraLockScreenDefault = (CameraLockScreenDefault) LayoutInflater.from(context).inflate(R.layout.camera_layout_default, viewGroup, false);
        return mCameraLockScreenDefault;
    }

    public void closeLayout() {
        clearFocus();
    }

    public void openCamera() {
        if (ControlSmartActivity.getInstance() != null) {
            ControlSmartActivity.getInstance().buildCamera();
        } else {
            // mContext is set only by getLayoutFromXml, so that method must run before this
            // branch. NEW_TASK lets the start work from a context that is not an activity.
            Intent intent = new Intent(mContext, ControlSmartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_start", "iphone_camera");
            mContext.startActivity(intent);
        }
    }
}
