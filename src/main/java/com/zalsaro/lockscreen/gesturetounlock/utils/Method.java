/*
 * Groups helpers that work around a stored context. They cover single-value preference writes,
 * toasts, vibration and a shake animation, sharing and rating the app, loading assets and images,
 * display and battery checks, and choosing the carrier name to display. Only showToast uses the
 * stored context; the other methods take their own context argument. The preference writes use
 * apply, so a later read of the same preferences object sees the new value while the write to disk
 * finishes in the background.
 */
package com.zalsaro.lockscreen.gesturetounlock.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalsaro.lockscreen.gesturetounlock.R;
import com.zalsaro.lockscreen.gesturetounlock.services.ShowLettersLockService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Method {

    private Context mContext;

    public Method(Context mContext) {
        this.mContext = mContext;
    }

    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes a single key per call. apply() updates memory at once and persists asynchronously.
     */
    public void SaveBoolean(boolean value, String key, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void SaveString(String value, String key, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void SaveInt(int value, String key, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();

    }
    /**
     * The context argument is not used. The animation shakes the view for 500 ms.
     */
    public void animShake(Context context, View view) {
        YoYo.with(Techniques.Shake).duration(500).playOn(view);
    }
    /**
     * The three vibrate helpers differ only in duration: 500, 200 and 50 ms.
     */
    public void runVibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
    }
    public void runVibrateShort(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);
    }
    public void runVibrateDot(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(50);
    }

    /**
     * Opens the system chooser flow for plain text containing the app's store link built from its
     * package name.
     */
    public void shareAppWithIntent(Context context) {
        Intent uriIntent = new Intent();
        uriIntent.setAction(Intent.ACTION_SEND);
        uriIntent.putExtra(Intent.EXTRA_TEXT, "Try this application, and you will love it \n "
                + "http://play.google.com/store/apps/details?id=" + context.getPackageName());
        uriIntent.setType("text/plain");
        context.startActivity(uriIntent);
    }

    /**
     * Returns the SIM operator name. setNameMobi treats an empty result as having no SIM.
     */
    public String getGSMMobile(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }
    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. If the query gives
     * no cursor, the URI's own path is returned.
     */
    public String getImagePathFromUri(Context context, Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            // Only the first row is read. With no row or no data column the URI's own path is
            // kept, as for a null cursor.
            String path_images = uri.getPath();
            int idx_images = cursor.getColumnIndex(filePathColumn[0]);
            if (cursor.moveToFirst() && idx_images >= 0) {
                path_images = cursor.getString(idx_images);
            }
            cursor.close();
            return path_images;
        }
    }
    /**
     * Lists one asset folder and prefixes each entry with the folder name. For example, nameType
     * "letters_wallpapers" with entry "a.jpg" gives "letters_wallpapers/a.jpg", a path that
     * getBitmapFromAsset can open. If listing throws an IOException, the list is empty.
     */
    public List<String> getAllNameImageByType(Context context, String nameType) {
        List<String> files = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        String[] myImageList = new String[0];
        try {
            myImageList = assetManager.list(nameType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int j = 0; j < myImageList.length; j++) {
            myImageList[j] = nameType + "/" + myImageList[j];
        }
        files.addAll(Arrays.asList(myImageList));
        return files;
    }

    /**
     * The positive button tries the store app through the market scheme and falls back to the web
     * page when no activity handles that scheme. It then records RATE_APP as true. Both buttons
     * finish the calling activity, so the caller closes whichever choice is made.
     */
    public void requestRate(final Activity activity, final SharedPreferences prefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rate for app!");
        builder.setMessage("Do you feel useful application?\nLet take 5 stars rating for the developer!");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String appName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                }
                SaveBoolean(true, Constand.RATE_APP, prefs);
                dialog.dismiss();
                activity.finish();
            }
        }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.create().show();
    }


    public void readPolicy(String url, Activity activity) {
        Uri uri = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(launchBrowser);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean hasSoftKeys(Context context, WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * Converts density-independent pixels using the current screen density. For example, 16 dp at
     * density 3.0 gives 48 px.
     */
    public float dipToPx(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * The path argument is not used. The lock background is refreshed only if the overlay service
     * is running.
     */
    public void onRunning(Context context, String path) {
        Toast.makeText(context, "Completed!", Toast.LENGTH_SHORT).show();
        if (ShowLettersLockService.getInstance() != null) {
            ShowLettersLockService.getInstance().setupBackGroundLockScreen();
        }
    }
    /**
     * Reads the EXIF orientation from the file at imagePath. Only the 90, 180 and 270 degree tags
     * rotate the image; other values, including mirrored ones, return the bitmap unchanged. A
     * rotated result is a new bitmap with swapped sides for 90 and 270, so 4000x3000 becomes
     * 3000x4000. Returns null if the EXIF data cannot be read.
     */
    public Bitmap adjustImageOrientation(Bitmap bitmap,String imagePath){
        try {
            int angleToRotate=0;
            ExifInterface exifInterface = new ExifInterface(imagePath);int orientation =
                    exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angleToRotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angleToRotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angleToRotate = 270;
                    break;
            }
            if(angleToRotate==0){
                return bitmap;
            }else{
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.preRotate(angleToRotate);
                return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            }

        } catch (IOException e) {
            return null;
        }
    }
    /**
     * A non-empty saved name wins, and when the key is missing the current operator name is the
     * default. An empty result falls back to the operator name, and then to the no_sim string
     * resource.
     */
    public String setNameMobi(Context context, SharedPreferences sharedPreferences){
        String name_mobi=sharedPreferences.getString(Constand.NAME_MOBIPHONE,getGSMMobile(context));
        if(!name_mobi.equalsIgnoreCase("")){
            return name_mobi;
        }else{
            if(!getGSMMobile(context).equalsIgnoreCase("")){
                return getGSMMobile(context);
            }else if(getGSMMobile(context).equalsIgnoreCase("")){
                return context.getResources().getString(R.string.no_sim);
            }else{
                return context.getResources().getString(R.string.no_sim);
            }
        }
    }
    /**
     * Reads the sticky battery broadcast by passing a null receiver, so nothing stays registered.
     * Returns true when the status is charging or the plug type is AC or USB. Any exception leaves
     * the result false.
     */
    public boolean isPhonePluggedIn(Context context) {
        boolean isCharging = false;
        try {
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean usbCharge = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB;
            boolean acCharge = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC;
            if(status == BatteryManager.BATTERY_STATUS_CHARGING)
                isCharging=true;
            if(acCharge)
                isCharging=true;
            if(usbCharge)
                isCharging=true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return isCharging;
    }
    /**
     * Opens the asset at a path inside the assets folder and decodes it. An open failure is only
     * logged. The stream, when one was opened, is closed after decoding.
     */
    public Bitmap getBitmapFromAsset(Context context,String path) {
        AssetManager manager = context.getAssets();

        InputStream istr = null;
        try {
            istr = manager.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
