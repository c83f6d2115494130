/*
 * Lock screen view built by a static factory that inflates it and stores the context, parent group
 * and instance in static fields. It also exposes the clock labels statically. When inflation
 * finishes, it registers a time receiver, finds its children, inflates the date-time block and
 * hides the password icon if the password is disabled. openLayout adjusts margins, attaches the
 * view to the stored parent and sets the unlock hint from preferences; closeLayout detaches it and
 * unregisters the receiver. The clock text is rebuilt by an AsyncTask at start and on every time
 * broadcast.
 */
package com.zalsaro.lockscreen.gesturetounlock.layouts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalsaro.lockscreen.gesturetounlock.R;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIBoldTextView;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIRegularTextView;
import com.zalsaro.lockscreen.gesturetounlock.services.ShowLettersLockService;
import com.zalsaro.lockscreen.gesturetounlock.utils.Method;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class Layout Lock Screen
 */

public class LockScreenLayout extends RelativeLayout {

    /**
     * Preferences file pre_letters_lock, holding the gesture, password, slide text, clock format
     * and colour settings.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Helper used for soft-key detection and dp-to-px conversion.
     */
    private Method otherMethods;
    private LayoutInflater inflater;
    private Shimmer shimmer;
    private TelephonyManager Tel;
    private View childLayout;

    private RelativeLayout rlt_slide_camera;
    private FrameLayout frame_imageCustom;
    private ImageView img_pagePass;

    /**
     * Static, so these fields point at the labels of the most recently inflated lock screen.
     */
    public static SFUIBoldTextView txv_layout_unlock_time;
    public static SFUIRegularTextView txv_layout_unlock_am;

    public static SFUIRegularTextView txv_layout_unlock_day;
    public static ShimmerTextView stvLayoutUnlock;

    /**
     * Shared by every instance; each call to the factory overwrites them.
     */
    public static Context mContext;
    public static LockScreenLayout mLayoutLockScreen;
    public static ViewGroup mViewGroup;

    //================================================\\
    //------******** CONSTRUCTOR LAYOUT *******-------\\
    //================================================\\

    public LockScreenLayout(Context context) {
        super(context);
    }

    public LockScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //===============================================\\
    //--------******** METHOD GET LAYOUT ********-----\\
    //===============================================\\

    public static LockScreenLayout getLayoutFromXml(Context context, ViewGroup viewGroup) {
        // The statics must be set before inflating, because onFinishInflate runs inside inflate
        // and reads mContext.
        mContext = context;
        mViewGroup = viewGroup;
        // attachToRoot is false, so the view is added to mViewGroup only later, by openLayout.
        mLayoutLockScreen = (LockScreenLayout) LayoutInflater.from(context).inflate(R.layout.layout_lockscreen, viewGroup, false);
        return mLayoutLockScreen;
    }

    public static LockScreenLayout getInstance() {
        return mLayoutLockScreen;
    }

    /**
     * Optional. Called when the instance is created from a layout resource,
     * after the children have been added.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //Register receiver for time changes.
        createFilter();
        //Find the view for work and panel manager
        findViewMainAndPanel();

        // setupData reads sharedPreferences, which findViewMainAndPanel assigns, so this order
        // must be kept.
        setupData();
    }

    /**
     * Method Open Layout Lock Screen
     * Here is Set Type, Set And Draw
     */
    public void openLayout() {

        //Check device have to NavigationBar ?
        //If device have set the larger bottomMargin
        if (otherMethods.hasSoftKeys(mContext, ShowLettersLockService.getInstance().mWindowManager)) {
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rlt_slide_camera.getLayoutParams();
            // The slide/camera row gets a 5dp bottom margin and the hint gets 15dp. lp1 is edited
            // in place without setLayoutParams; because this happens before the view is attached,
            // its first layout reads the new margin.
            lp1.bottomMargin = (int) otherMethods.dipToPx(mContext, 5);
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) stvLayoutUnlock.getLayoutParams();
            lp2.bottomMargin = (int) otherMethods.dipToPx(mContext, 15);
            stvLayoutUnlock.setLayoutParams(lp2);
        }

        //Draw on screen
        mViewGroup.addView(this);
        this.requestFocus();
        this.requestLayout();

        //Check and set text draw to unlock or slide to unclock
        if (sharedPreferences.getBoolean("enable_gesture", false)) {
            stvLayoutUnlock.setText(R.string.draw_to_unlock);
        } else {
            // The default "Slide to unlock" is matched ignoring case and shown in its standard
            // casing. Any other stored text is shown exactly as saved.
            String text = sharedPreferences.getString("text_slide", "Slide to unlock");

            if (text.equalsIgnoreCase("Slide to unlock")) {
                stvLayoutUnlock.setText("Slide to unlock");
            } else {
                stvLayoutUnlock.setText(text);
            }
        }
    }

    /**
     * Method Close Layout Lock Screen
     */
    public void closeLayout() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Registration happens once per inflation, so closeLayout must run at most
        // once per inflated layout.
        mViewGroup.removeView(this);
        this.clearFocus();
        getContext().unregisterReceiver(updateTime);
    }

    //================================================\\
    //------******** METHOD OTHER SCREEN *******-------\\
    //================================================\\

    /**
     * Setup Screen
     */
    private void findViewMainAndPanel() {
        // Runs during inflation, so every field assigned here is ready before setupData or
        // openLayout uses it.
        sharedPreferences = mContext.getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
        otherMethods = new Method(mContext);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        stvLayoutUnlock = findViewById(R.id.stv_layout_unlock);

        rlt_slide_camera = findViewById(R.id.rlt_slide_camera);
        frame_imageCustom = findViewById(R.id.frame_imageCustom);

        img_pagePass = findViewById(R.id.img_pagePass);

        //Setup STRV Slide Unlock
        shimmer = new Shimmer();
        // The shimmer sweeps across the hint text in a 3000 ms cycle and is started once per
        // inflated layout.
        shimmer.setDuration(3000);
        shimmer.start(stvLayoutUnlock);

        //Setup date and time view
        setParamTopCenter(frame_imageCustom);
        //Date Time
        new InitDataTask().execute();
    }

    /**
     * Hides the password page icon when the password is disabled
     */
    private void setupData() {
        //check Enable pass
        final boolean enablePass = sharedPreferences.getBoolean("enable_pass", false);
        //if password is not enabled
        if (!enablePass) {
            //hide password icon
            img_pagePass.setVisibility(GONE);
        }
    }

    /**
     * Set Params Time and Date in Screen Lock
     *
     * @param layout FrameLayout
     */
    private void setParamTopCenter(FrameLayout layout) {
        // Wrap-content params, centred horizontally, with a top margin of one thirtieth of the
        // screen width. For example, a width of 1080 px gives 36 px.
        final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        param.topMargin = Resources.getSystem().getDisplayMetrics().widthPixels / 30;
        // With a non-null root, inflate attaches the date-time layout to the include_normal view
        // and returns that root. So childLayout is the include_normal group, and the labels are
        // looked up inside it.
        childLayout = inflater.inflate(R.layout.layout_show_date_time, (ViewGroup) findViewById(R.id.include_normal));

        txv_layout_unlock_time = childLayout.findViewById(R.id.txv_layout_unlock_time);
        txv_layout_unlock_am = childLayout.findViewById(R.id.txv_layout_unlock_am);
        txv_layout_unlock_day = childLayout.findViewById(R.id.txv_layout_unlock_day);
        // Coloured here too, as ShowLettersLockService.visibleLock does, so the first lock of a
        // new service shows the chosen clock colour.
        int colorDateTime = sharedPreferences.getInt("color_date_time", Color.WHITE);
        txv_layout_unlock_time.setTextColor(colorDateTime);
        txv_layout_unlock_am.setTextColor(colorDateTime);
        txv_layout_unlock_day.setTextColor(colorDateTime);

        // Clears the frame before adding, so the frame ends up holding only childLayout. This also
        // detaches childLayout if it was already in the frame.
        if (layout.getChildCount() != 0) {
            layout.removeAllViews();
        }
        // The same params object serves as the child's params inside the frame and as the frame's
        // own params within this RelativeLayout.
        layout.addView(childLayout, param);
        layout.setLayoutParams(param);
    }

    //===========================================================================\\
    //------******** METHOD CREATE FILTER BROADCAST RECEIVER ********-------\\
    //===========================================================================\\

    /**
     * Creates the broadcast filters and registers the time update receiver
     */
    private void createFilter() {

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");

        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Only timeFilter is registered. ACTION_TIME_TICK is sent each minute and only to
        // receivers registered in code, so the clock refreshes every minute and on time or zone
        // changes.
        mContext.registerReceiver(updateTime, timeFilter);
    }

    //========================================\\
    //--------******** SUB CLASS ********-----\\
    //========================================\\
    BroadcastReceiver updateTime = new BroadcastReceiver() {
        // Ignores the intent and reacts the same way to every registered action by launching a
        // fresh task, since an AsyncTask instance cannot be executed twice.
        @Override
        public void onReceive(Context context, Intent intent) {
            new InitDataTask().execute();
        }
    };

    /**
     * Computes the clock strings off the main thread and writes them to the static labels in
     * onPostExecute. Its fields carry the results between the two phases.
     */
    private class InitDataTask extends AsyncTask<Void, Void, Void> {
        String weekInMonthText;
        String amPmText;
        String hourText;
        String timeText;
        String dayOfMonth;
        String monthName;
        String dayName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The Calendar supplies the day of month and the month. The time, AM/PM and weekday
            // strings come from separate new Date calls made moments later.
            Calendar calendar = Calendar.getInstance();
            int weekInMonth = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            int hour = calendar.get(Calendar.HOUR);
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            int date = calendar.get(Calendar.DAY_OF_MONTH);
            dayOfMonth = String.valueOf(date);
            weekInMonthText = String.valueOf(weekInMonth);

            hourText = String.valueOf(hour);
            if (hourText.length() < 2) {
                String paddedHour = "0" + hourText;
            }

            if (weekInMonthText.length() < 2) {
                String paddedWeek = "0" + weekInMonthText;
            }

            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("h:mm", Locale.US);
            timeText = formatter.format(currentTime);

            amPmText = new SimpleDateFormat("a", Locale.US).format(currentTime);

            // Any stored value other than "12h" (ignoring case), including a missing one, selects
            // the 24-hour branch. For example, 21:05 shows as "9:05" with "PM" in 12h mode, or as
            // "21:05" with an empty label in 24h mode.
            if (sharedPreferences.getString("format_date", "24h").equalsIgnoreCase("12h")) {
                Date today = new Date();
                SimpleDateFormat outputFormatHour = new SimpleDateFormat("h:mm", Locale.US);
                timeText = outputFormatHour.format(today);
                amPmText = new SimpleDateFormat("a", Locale.US).format(today);
            } else {
                Date today = new Date();
                // H counts 0 to 23, so midnight shows as 0:00; the AM/PM label is cleared.
                SimpleDateFormat outputFormatHour = new SimpleDateFormat("H:mm", Locale.US);
                timeText = outputFormatHour.format(today);
                amPmText = "";
            }

            // Month and weekday names are always in US English, whatever the device language, e.g.
            // "March" and "Monday".
            SimpleDateFormat sdfMonth = new SimpleDateFormat("MMMM", Locale.US);
            monthName = sdfMonth.format(calendar.getTime());

            SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE", Locale.US);
            dayName = sdfDay.format(new Date());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The label updates run on the main thread. The Handler belongs to the main looper,
            // and run() is called directly rather than start(), so no new thread executes it.
            super.onPostExecute(aVoid);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // For the language code "vi", the day of month comes before the month,
                            // e.g. "Monday, 3 March", while other languages get "Monday, March 3".
                            boolean isVietnamese = Locale.getDefault().getLanguage().equals("vi");
                            txv_layout_unlock_time.setText(timeText);
                            txv_layout_unlock_am.setText(amPmText);
                            if (!isVietnamese) {
                                txv_layout_unlock_day.setText(dayName + ", " + monthName + " " + dayOfMonth);
                            } else {
                                txv_layout_unlock_day.setText(dayName + ", " + dayOfMonth + " " + monthName);
                            }
                        }
                    }).run();
                }
            });
        }
    }
}
