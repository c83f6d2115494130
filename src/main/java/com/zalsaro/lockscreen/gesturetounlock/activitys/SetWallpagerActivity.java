/*
 * Lets the user browse bundled asset wallpapers in a horizontal list and preview one behind a live
 * clock. The choice is saved to preferences, and the user can then apply it as the device
 * wallpaper or share it. onCreate calls findView, which wires the views, loads the asset names and
 * builds the adapter with the stored selected position. findView then starts a background task
 * that fills in the clock text and calls setBg to restore the last preview. pathWallpaper is the
 * shared state: setBg seeds it, onItemClick replaces it, and setWallpaper and share read it.
 */
package com.zalsaro.lockscreen.gesturetounlock.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalsaro.lockscreen.gesturetounlock.R;
import com.zalsaro.lockscreen.gesturetounlock.adapters.ShowWallpaperAdapters;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIBoldTextView;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIRegularTextView;
import com.zalsaro.lockscreen.gesturetounlock.utils.AdsUtils;
import com.zalsaro.lockscreen.gesturetounlock.utils.Method;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SetWallpagerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private HListView lvImagetoSelect;
    private List<String> listImage;
    private ImageView imgShow;
    private SharedPreferences sharedPreferences;
    private Method method;
    private SFUIBoldTextView txv_layout_unlock_time;
    private SFUIRegularTextView txv_layout_unlock_day, txv_layout_unlock_am;
    private Typeface mClock1, mClock2;
    private String time, amPm, dayOfWeekInMonth, dayOfMonth, monthName, dayName, hourText;
    /**
     * Stays empty until setBg runs at the end of findView. It then holds either an asset-relative
     * name or, when restored from "path_wallpaper", that stored path.
     */
    private String pathWallpaper = "";
    private Shimmer shimmer;
    private ShimmerTextView shimmer_tv;
    private ShowWallpaperAdapters showWallpaperAdapters;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private AdsUtils adsUtils;
    /**
     * Counts list taps since the last interstitial was shown; onItemClick reads and resets it.
     */
    int countClick = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_wallpaper);
        findView();
    }

    /**
     * The order matters: listImage must be filled before setBg runs, because setBg's fallback
     * branch reads an entry from it.
     */
    private void findView() {
        method = new Method(SetWallpagerActivity.this);
        listImage = new ArrayList<>();
        sharedPreferences = getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
        lvImagetoSelect = findViewById(R.id.lvImagetoSelect);
        imgShow = findViewById(R.id.imgShow);

        txv_layout_unlock_time = findViewById(R.id.txv_layout_unlock_time);
        txv_layout_unlock_day = findViewById(R.id.txv_layout_unlock_day);
        txv_layout_unlock_am = findViewById(R.id.txv_layout_unlock_am);

        findViewById(R.id.menu_item_set_wallpaper).setOnClickListener(this);
        findViewById(R.id.menu_item_share).setOnClickListener(this);

        shimmer_tv = findViewById(R.id.shimmer_tv);

        lvImagetoSelect.setOnItemClickListener(this);
        listImage = method.getAllNameImageByType(SetWallpagerActivity.this, "letters_wallpapers");
        showWallpaperAdapters = new ShowWallpaperAdapters(SetWallpagerActivity.this, listImage,
                sharedPreferences.getInt("position_wallpaper", 100));
        lvImagetoSelect.setAdapter(showWallpaperAdapters);

        txv_layout_unlock_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 70.0F);
        txv_layout_unlock_day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
        txv_layout_unlock_am.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);

        shimmer = new Shimmer();
        shimmer.start(shimmer_tv);
        shimmer.setDuration(2500).setStartDelay(1000);

        // The same stored color, white by default, goes to all three clock views so they always
        // match.
        txv_layout_unlock_time.setTextColor(sharedPreferences.getInt("color_date_time", Color.WHITE));
        txv_layout_unlock_am.setTextColor(sharedPreferences.getInt("color_date_time", Color.WHITE));
        txv_layout_unlock_day.setTextColor(sharedPreferences.getInt("color_date_time", Color.WHITE));
        // The clock text is set once, when the task finishes, and nothing here refreshes it
        // afterwards.
        new InitDataTask().execute();

        // This runs after the adapter setup because its fallback case indexes into listImage.
        setBg();

        mAdView = findViewById(R.id.adView);
        adsUtils = new AdsUtils(this);
        adsUtils.buildBannerAds(mAdView);
        mInterstitialAd = new InterstitialAd(this);
        adsUtils.buildInterstitialAds(mInterstitialAd);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // countClick starts at 0, and taps one to four raise it to 4. The fifth tap sees 4 > 3,
        // shows the interstitial and resets to 0, so an ad appears on every fifth tap.
        if (countClick > 3) {
            adsUtils.showInterstitiaAds(mInterstitialAd);
            countClick = 0;
        } else {
            countClick++;
        }
        Glide.with(SetWallpagerActivity.this).load("file:///android_asset/" + listImage.get(i)).into(imgShow);
        // Moves the check mark in the list to the tapped row.
        showWallpaperAdapters.dataChange(i);
        method.SaveString(listImage.get(i), "id_wallpaper", sharedPreferences);
        method.SaveInt(i, "position_wallpaper", sharedPreferences);
        // This reads "id_wallpaper" back from preferences, so it relies on the SaveString call
        // above having stored the tapped name first.
        method.onRunning(getApplication(),sharedPreferences.getString("id_wallpaper", ""));
        pathWallpaper = listImage.get(i);
    }

    /**
     * Only "Yes" applies the wallpaper, using pathWallpaper as it stands when the button is
     * pressed. "No" just dismisses the dialog.
     */
    private void setWallaperDilog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Set wallpaper").setMessage("Are you sure set this image to wallpaper?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setWallpaper(pathWallpaper);
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The path is first treated as an asset name, and the toast appears only when that succeeds.
     * If decoding or setting throws, the field is decoded as a file path instead, which covers a
     * path restored from "path_wallpaper". At the only call site, the parameter and the field hold
     * the same value.
     */
    private void setWallpaper(String pathWallpaper) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        try {
            wallpaperManager.setBitmap(method.getBitmapFromAsset(SetWallpagerActivity.this, pathWallpaper));
            Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Bitmap bitmapFromfile = BitmapFactory.decodeFile(this.pathWallpaper);
            try {
                wallpaperManager.setBitmap(bitmapFromfile);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the two menu views registered in findView; clicks from any other view are
        // ignored.
        switch (v.getId()) {
            case R.id.menu_item_share:
                share();
                break;
            case R.id.menu_item_set_wallpaper:
                setWallaperDilog();
                break;
        }
    }

    /**
     * The asset bitmap, or for a gallery wallpaper the file's, is inserted into MediaStore so that
     * receiving apps get a content Uri. If any step throws, the raw path is sent as the Uri instead.
     */
    private void share() {
        try {
            // An existing file on disk is decoded directly, and anything else is taken as an asset
            // name.
            Bitmap bitmapFromAsset = new File(pathWallpaper).isFile() ? BitmapFactory.decodeFile(pathWallpaper)
                    : method.getBitmapFromAsset(SetWallpagerActivity.this, pathWallpaper);
            // insertImage stores the bitmap in the shared media store and returns a content Uri
            // string that other apps can open.
            Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmapFromAsset, "title", null));
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("image/png");
            startActivity(shareIntent);
        } catch (Exception e) {
            Uri bmpUri = Uri.parse(pathWallpaper);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("image/png");
            startActivity(shareIntent);
        }
    }

    /**
     * Picks the preview in priority order using "0" as the unset marker. A stored asset name under
     * "id_wallpaper" wins; otherwise a stored "path_wallpaper" is loaded as is. Failing both, a
     * bundled drawable is shown.
     */
    private void setBg() {
        if (!sharedPreferences.getString("id_wallpaper", "0").equalsIgnoreCase("0")) {
            String path = sharedPreferences.getString("id_wallpaper", "0");
            Glide.with(SetWallpagerActivity.this).load("file:///android_asset/" + path).into(imgShow);
            pathWallpaper = path;
        } else {
            String path = sharedPreferences.getString("path_wallpaper", "0");
            if (path.equalsIgnoreCase("0")) {
                imgShow.setImageResource(R.drawable.letters_05);
                // With no stored choice, pathWallpaper points at the second-to-last asset; with
                // ten assets, that is listImage.get(8).
                pathWallpaper = listImage.get(listImage.size() - 2);
            } else {
                Glide.with(SetWallpagerActivity.this).load(path).into(imgShow);
                pathWallpaper = path;
            }
        }
    }

    /**
     * Builds the two typefaces and the date and time strings off the main thread, then puts them
     * into the clock views in onPostExecute.
     */
    private class InitDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            mClock1 = Typeface.createFromAsset(getAssets(), "fonts/SF-UI-Text-Regular.otf");
            mClock2 = Typeface.createFromAsset(getAssets(), "fonts/SF-UI-Text-Bold.otf");
            Calendar instance = Calendar.getInstance();
            int weekInMonth = instance.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            int hour = instance.get(Calendar.HOUR);
            instance.get(Calendar.DAY_OF_WEEK);
            dayOfMonth = String.valueOf(instance.get(Calendar.DAY_OF_MONTH));
            dayOfWeekInMonth = String.valueOf(weekInMonth);
            hourText = String.valueOf(hour);
            if (hourText.length() < 2) {
                new StringBuilder("0").append(hourText);
            }

            if (dayOfWeekInMonth.length() < 2) {
                new StringBuilder("0").append(dayOfWeekInMonth);
            }

            Date date = new Date();
            // "H" gives hours 0 to 23, so 13:05 shows as "13:05" and 00:05 as "0:05". AM or PM
            // comes separately from pattern "a".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:mm", Locale.US);
            time = simpleDateFormat.format(date);
            // With Locale.US, pattern "a" yields "AM" or "PM" whatever the device language.
            SimpleDateFormat simpleDateAm = new SimpleDateFormat("a", Locale.US);
            amPm = simpleDateAm.format(date);
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMMM", Locale.US);
            // The month comes from the same Calendar snapshot; Locale.US keeps names in English,
            // e.g. "March".
            monthName = simpleDateFormat2.format(instance.getTime());

            SimpleDateFormat simpleDateDay = new SimpleDateFormat("EEEE", Locale.US);
            dayName = simpleDateDay.format(new Date());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            txv_layout_unlock_time.setTypeface(mClock1);
                            // Vietnamese puts the day before the month, as "Monday, 5 March"
                            // versus "Monday, March 5". Only the non-Vietnamese branch switches
                            // the day line to the bold typeface.
                            boolean isVietnamese = Locale.getDefault().getLanguage().equals("vi");
                            txv_layout_unlock_time.setText(time);
                            txv_layout_unlock_am.setText(amPm);
                            if (!isVietnamese) {
                                txv_layout_unlock_day.setText(dayName + ", " + monthName + " " + dayOfMonth);
                                txv_layout_unlock_day.setTypeface(mClock2);
                            } else {
                                txv_layout_unlock_day.setText(dayName + ", " + dayOfMonth + " " + monthName);
                            }
                        }
                    });
                    // Calling run() executes the body directly inside this posted runnable, which
                    // the Handler runs on the main thread, so the views are updated on the main
                    // thread.
                    thread.run();
                }
            });
        }
    }
}
