/*
 * Checks for and requests the overlay permission needed to draw over other apps. The check applies
 * only from API 23 (M), and earlier versions always report the permission as granted.
 */
package com.zalsaro.lockscreen.gesturetounlock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {

    private Context mContext;
    /**
     * The request code for the overlay settings screen. The calling activity's onActivityResult
     * must compare against this same value.
     */
    private Integer OVERLAY_PERMISSION_REQ_CODE=24351;
    private Integer PHONE_STATE_PERMISSION_REQUEST_CODE=56731;

    public PermissionUtils(Context mContext)
    {
        this.mContext=mContext;
    }

    public boolean hasDrawOverLaysPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(mContext);
        }
        return true;
    }

    /**
     * Opens the system overlay settings page for this package only when the permission is missing.
     * The result code returned from that page does not show whether access was granted, so recheck
     * with hasDrawOverLaysPermission.
     */
    public void askDrawOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasDrawOverLaysPermission()){
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())), OVERLAY_PERMISSION_REQ_CODE);
            }
        }
    }


}
