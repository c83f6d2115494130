/*
 * Passcode keypad page of the lock overlay. getLayoutFromXml stores the context, the host
 * ViewGroup and the inflated page in static fields. onFinishInflate then finds the views, wires
 * the keys, delete and done to this listener, and calls buildData to read the saved code and its
 * type from shared preferences. Key presses append to mPassConfirm and refresh the dots or the
 * text field, and reaching the type's length or pressing done calls checkPass, which unlocks
 * through ShowLettersLockService on a match and otherwise shows the retry title and vibrates,
 * clearing the entry either way; onFinishInflate reads mContext, so getLayoutFromXml has to set it
 * before inflation.
 */
package com.zalsaro.lockscreen.gesturetounlock.layouts;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalsaro.lockscreen.gesturetounlock.R;
import com.zalsaro.lockscreen.gesturetounlock.customview.ANumber;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIBoldTextView;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIRegularTextView;
import com.zalsaro.lockscreen.gesturetounlock.services.ShowLettersLockService;
import com.zalsaro.lockscreen.gesturetounlock.utils.Method;

import java.util.ArrayList;
import java.util.List;

/**
 * Passcode page of the lock screen. The page lives in the service's window, so its keys get their
 * listeners here instead of through android:onClick.
 */
public class PasscodeScreenLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Set by getLayoutFromXml before it inflates, because onFinishInflate reads mContext; each
     * call replaces all three for every instance.
     */
    public static Context mContext;
    public static ViewGroup mViewGroup;
    /**
     * The most recently inflated page, returned by getInstance; null until getLayoutFromXml has
     * run.
     */
    public static PasscodeScreenLayout mPasscodeScreenLayout;

    private SharedPreferences sharedPreferences;
    private Method otherMethods;
    private SFUIRegularTextView tvTitle;
    private SFUIBoldTextView tvDone;
    private EditText edtPass;
    private LinearLayout lnlImageDot;
    /**
     * The dot images in layout order: buildData shows the first 4 or 6, and fillDots fills as many
     * as have been typed.
     */
    private List<ImageView> listDot;
    /**
     * Read in buildData; the code compares it, ignoring case, with digit_4, digit_6, numeric and
     * alphanumeric.
     */
    private String typePass = "";
    private String mPassSave = "";
    /**
     * The code typed so far on the keypad; every check and every delete works on this string.
     */
    private String mPassConfirm = "";

    public PasscodeScreenLayout(Context context) {
        super(context);
    }

    public PasscodeScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasscodeScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static PasscodeScreenLayout getLayoutFromXml(Context context, ViewGroup viewGroup) {
        mContext = context;
        mViewGroup = viewGroup;
        // attachToRoot is false, so the page only joins mViewGroup later, through openLayout.
        mPasscodeScreenLayout = (PasscodeScreenLayout) LayoutInflater.from(context).inflate(R.layout.layout_passcode_screen, viewGroup, false);
        return mPasscodeScreenLayout;
    }

    public static PasscodeScreenLayout getInstance() {
        return mPasscodeScreenLayout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sharedPreferences = mContext.getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
        otherMethods = new Method(mContext);
        tvTitle = findViewById(R.id.tvTitle);
        tvDone = findViewById(R.id.tvDone);
        edtPass = findViewById(R.id.edtPass);
        lnlImageDot = findViewById(R.id.lnlImageDot);
        listDot = new ArrayList<>();
        // Every child of lnlImageDot is cast to ImageView, so the dot row must hold only images.
        for (int i = 0; i < lnlImageDot.getChildCount(); i++) {
            listDot.add((ImageView) lnlImageDot.getChildAt(i));
        }
        tvDone.setOnClickListener(this);
        findViewById(R.id.lnlDelete).setOnClickListener(this);
        ViewGroup lnlKeypad = findViewById(R.id.lnlKeypad);
        for (int i = 0; i < lnlKeypad.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) lnlKeypad.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Only ANumber children get the listener, which lets onClick cast every other
                // clicked view to ANumber.
                if (row.getChildAt(j) instanceof ANumber) {
                    row.getChildAt(j).setOnClickListener(this);
                }
            }
        }
        buildData();
    }

    public void openLayout() {
        mViewGroup.addView(this);
    }

    public void closeLayout() {
        mViewGroup.removeView(this);
        this.clearFocus();
    }

    /**
     * Reads the saved passcode and its type and sets the page up for that type, with the entry
     * cleared.
     */
    public void buildData() {
        // Missing values fall back to a 4-digit type and an empty saved code.
        typePass = sharedPreferences.getString("type_pass_save", "digit_4");
        mPassSave = sharedPreferences.getString("pass_save", "");
        mPassConfirm = "";
        edtPass.setText("");
        // The numeric and alphanumeric types use the text field and the done button; the other
        // types use the dot row.
        boolean isText = typePass.equalsIgnoreCase("numeric") || typePass.equalsIgnoreCase("alphanumeric");
        lnlImageDot.setVisibility(isText ? GONE : VISIBLE);
        edtPass.setVisibility(isText ? VISIBLE : GONE);
        tvDone.setVisibility(isText ? VISIBLE : GONE);
        // Any type other than digit_4 gets 6 dots; the text types get 6 too, but their whole dot
        // row is hidden.
        int dots = typePass.equalsIgnoreCase("digit_4") ? 4 : 6;
        for (int i = 0; i < listDot.size(); i++) {
            listDot.get(i).setVisibility(i < dots ? VISIBLE : GONE);
        }
        fillDots();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvDone) {
            checkPass(edtPass.getText().toString());
        } else if (v.getId() == R.id.lnlDelete) {
            // Delete on an empty entry does nothing, which keeps substring from getting an end of
            // -1.
            if (mPassConfirm.length() == 0) {
                return;
            }
            mPassConfirm = mPassConfirm.substring(0, mPassConfirm.length() - 1);
            showEntry();
        } else {
            // Any other clicked view is a keypad ANumber, the only other views given this
            // listener.
            onClickedNum(((ANumber) v).getNumber());
        }
    }

    private void onClickedNum(String number) {
        // The text types have no length limit, so they are checked only through done. With digit_4
        // and 123 typed, a 4th digit is accepted and 1234 is checked at once, and a 5th press
        // would be ignored.
        int max = typePass.equalsIgnoreCase("digit_4") ? 4 : typePass.equalsIgnoreCase("digit_6") ? 6 : Integer.MAX_VALUE;
        if (mPassConfirm.length() >= max) {
            return;
        }
        mPassConfirm = mPassConfirm + number;
        showEntry();
        // Checked as soon as the entry reaches the type's length, without a done press.
        if (mPassConfirm.length() == max) {
            checkPass(mPassConfirm);
        }
    }

    private void showEntry() {
        // The dot row's visibility, set by buildData, decides whether the entry shows as dots or
        // as text.
        if (lnlImageDot.getVisibility() == VISIBLE) {
            fillDots();
        } else {
            edtPass.setText(mPassConfirm);
        }
    }

    private void fillDots() {
        for (int i = 0; i < listDot.size(); i++) {
            listDot.get(i).setImageResource(i < mPassConfirm.length() ? R.drawable.fill_circle_number : R.drawable.line_black);
        }
    }

    /**
     * Compared ignoring case, as the app's other passcode screens compare.
     */
    private void checkPass(String pass) {
        if (pass.equalsIgnoreCase(mPassSave)) {
            // A match unlocks through the running service's instance; the title is reset for the
            // next time the page shows.
            ShowLettersLockService.getInstance().unlock();
            tvTitle.setText(R.string.enter_passcode);
        } else {
            tvTitle.setText(R.string.input_again);
            otherMethods.runVibrate(mContext);
        }
        // Cleared after both outcomes, so a wrong 4-digit code starts over from an empty row.
        mPassConfirm = "";
        edtPass.setText("");
        fillDots();
    }
}
