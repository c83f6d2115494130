/*
 * Holds the string keys and fixed values shared across the app. These are the name of the
 * preferences file, the keys of the stored settings, and a few literal values such as passcode
 * types and unlock labels. A value is found only when the writer and the reader use the same
 * constant. Renaming a string here loses any data already saved under the old key.
 */
package com.zalsaro.lockscreen.gesturetounlock.utils;

public class Constand {
    /**
     * The name of the SharedPreferences file that CatchOnOffScreen and LockScreenService open in
     * private mode. ENABLE_LOCK, PREVIEW and TIME_LOCK are read from or written to this file in
     * that code.
     */
    public final static String LETTERS_LOCK="pre_letters_lock";
    public final static String ID_WALLPAPER="id_wallpaper";
    public final static String ENABLE_VIBRATION="enable_vibration";
    public final static String ENABLE_SOUND="enable_sound";
    public final static String COLOR_DATE_TIME="color_date_time";
    public final static String COLOR_GESTURE="color_gesture";
    /**
     * The master switch. LockScreenService reads it once at creation and CatchOnOffScreen reads it
     * on every broadcast, and both treat a missing value as false.
     */
    public final static String ENABLE_LOCK="enable_lock";
    public final static String ENABLE_LOCK_LETTERS="enable_lock_letters";
    public final static String REQUEST_ADS_LOCK="request_ads_lock";
    public final static String PATH_WALLPAPER = "path_wallpaper";
    public final static String POSITION_WALLPAPER = "position_wallpaper";

    public final static String CHECK_GESTURE = "check_gesture";
    public final static String GESTURE_STORE = "gesture_store";

    public final static String LIGHT_NOW = "light_now";
    public final static String NIGHT_MODE = "night_mode";

    public final static String FORMAT_DATE = "format_date";
    /**
     * These two, like the passcode types and digit counts below, are values to store under a key
     * rather than keys themselves.
     */
    public final static String FORMAT_12H = "12h";
    public final static String FORMAT_24H = "24h";

    public final static String ALPHANUMERIC = "alphanumeric";
    public final static String NUMERIC = "numeric";
    public final static String NAME_TYPE_PASSCODE = "name_type_passcode";

    public final static String REQUEST_PERMISSION="letter_request_permisson";

    public final static String PASS_CODE = "pass_code";
    public final static String TYPE_PASS_SAVE = "type_pass_save";
    public final static String PASS_SAVE = "pass_save";

    public final static String DIGIT_4="digit_4";
    public final static String DIGIT_6="digit_6";

    public final static String ENABLE_GESTURE="enable_gesture";
    public final static String ENABLE_PASS="enable_pass";
    public final static String ENABLE_KEYPAD="enable_keypad";
    /**
     * This and the next constant hold display text, not preference keys.
     */
    public final static String SLIDE_TO_UNLOCK="Slide to unlock";
    public final static String DRAW_TO_UNLOCK="Gesture to unlock";

    public final static String TEXT_SLIDE="text_slide";

    public final static String NAME_MOBIPHONE="name_mobiphone";

    /**
     * CatchOnOffScreen sets this to false on every screen off, before the lock delay starts.
     */
    public final static String PREVIEW="preview";
    /**
     * The lock delay in whole seconds. CatchOnOffScreen multiplies it by 1000 and uses 0 when it
     * is missing.
     */
    public final static String TIME_LOCK="time_lock";
    /**
     * Method.requestRate sets this to true once the user accepts the rating dialog.
     */
    public final static String RATE_APP="rate_app";

    /**
     * The URI prefix Android uses for files bundled in the assets folder.
     */
    public final static String ASSERT="file:///android_asset/";
    public final static String NAME_ASSET="letters_wallpapers";

    public final static String SHOW_DRAWING="show_drawing";
    public final static String DIS_GESTURE="dis_gesture";
    public final static String SHOW_DRAWING_GESTURE="show_drawing_gesture";

    public final static String SET_GESTURE="set_gesture";
    public final static String SET_GESTURE_SAVE="set_gesture_save";

    public final static String HEIGHT_SCREEN="height_screen";

    public final static String SERVICE_RUNNING="service_running";
    public final static String VIEWSERVICE_RUNNING="viewservice_running";

}
