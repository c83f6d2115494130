/*
 * Checks a passcode, typed either on a digit-dot keypad or in a text field, against an expected
 * value, then updates the lock settings in the "pre_letters_lock" preferences. findView picks the
 * mode from the launching intent. With enable_lock or isDisablePass set, the expected value is the
 * saved passcode; otherwise the passcode and its type come from intent extras. Keypad callbacks
 * add or remove characters in mPassConfirm and redraw the dots through FeelDot, which checks the
 * entry once it reaches four or six digits; text entries are checked when Done is pressed. A match
 * writes the preferences, refreshes any live PasscodeScreenLayout and closes the screen, while a
 * mismatch clears the entry.
 */
package com.zalsaro.lockscreen.gesturetounlock.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalsaro.lockscreen.gesturetounlock.R;
import com.zalsaro.lockscreen.gesturetounlock.customview.ANumber;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIBoldTextView;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIRegularTextView;
import com.zalsaro.lockscreen.gesturetounlock.layouts.PasscodeScreenLayout;
import com.zalsaro.lockscreen.gesturetounlock.services.LockScreenService;
import com.zalsaro.lockscreen.gesturetounlock.utils.Method;

import java.util.ArrayList;
import java.util.List;

public class CheckPasscodeActivity extends Activity implements View.OnClickListener {


    private EditText edtPass;
    private SFUIBoldTextView tvDone;
    private SFUIRegularTextView tvTitle;
    private LinearLayout lnlDelete;
    private LinearLayout lnlImageDot;
    private Intent intent;
    private Method method;
    /**
     * Passcode kind: "alphanumeric", "numeric", "digit_4" or "digit_6", always compared ignoring
     * case. It chooses both the input widgets shown and the entry length at which the dots are
     * checked.
     */
    private String typePass = "";
    /**
     * The value the entry must match. In verify mode it is empty when no passcode has been saved.
     */
    private String mPassIntent = "";
    /**
     * Characters entered so far through the keypad. It is reset to empty after each failed check.
     */
    private String mPassConfirm = "";
    private ImageView imgPass1;
    private ImageView imgPass2;
    private ImageView imgPass3;
    private ImageView imgPass4;
    private ImageView imgPass5;
    private ImageView imgPass6;
    /**
     * Both flags come from intent extras and default to false. When both are true, the
     * isDisablePass branch is the one taken on a match.
     */
    private boolean isEnableLock;
    private boolean isDisablePass;
    /**
     * The six dot views in display order, so that fill_unfill_Circle can reset them all in one
     * loop.
     */
    private List<ImageView> listDot;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_passcode_activity);
        findView();
    }

    private void findView() {
        // Every setting read or written by this screen lives in this private preferences file, the
        // same name the other lock screens open.
        sharedPreferences = getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
        method = new Method(this);
        edtPass = findViewById(R.id.edtPass);
        lnlDelete = findViewById(R.id.lnlDelete);
        lnlImageDot = findViewById(R.id.lnlImageDot);
        tvDone = findViewById(R.id.tvDone);
        tvTitle = findViewById(R.id.tvTitle);

        imgPass1 = findViewById(R.id.imgPass1);
        imgPass2 = findViewById(R.id.imgPass2);
        imgPass3 = findViewById(R.id.imgPass3);
        imgPass4 = findViewById(R.id.imgPass4);
        imgPass5 = findViewById(R.id.imgPass5);
        imgPass6 = findViewById(R.id.imgPass6);
        listDot = new ArrayList<>();
        listDot.add(imgPass1);
        listDot.add(imgPass2);
        listDot.add(imgPass3);
        listDot.add(imgPass4);
        listDot.add(imgPass5);
        listDot.add(imgPass6);
        tvDone.setOnClickListener(this);
        lnlDelete.setOnClickListener(this);

        intent = getIntent();
        // These extras choose between verify mode, which checks the saved passcode, and set mode,
        // which confirms a new one.
        isEnableLock = intent.getBooleanExtra("enable_lock", false);
        isDisablePass = intent.getBooleanExtra("isDisablePass", false);
        // When turning the lock or passcode off, verify against the saved passcode
        if ((isEnableLock) || (isDisablePass)) {
            // When nothing has been saved yet, the stored type falls back to "digit_4" and the
            // stored passcode to empty.
            typePass = sharedPreferences.getString("type_pass_save","digit_4");
            mPassIntent = sharedPreferences.getString("pass_save","");
            tvTitle.setText(R.string.verify_old_pass);
        } else {
            // Set mode: the type and the passcode to be confirmed arrive as intent extras instead
            // of being read from preferences.
            typePass = intent.getStringExtra("name_type_passcode");
            mPassIntent = intent.getStringExtra("pass_code");
        }

        // Text-based types hide the dots and show the field and Done instead; only the
        // alphanumeric type relabels Done as next.
        if (typePass.equalsIgnoreCase("alphanumeric")) {
            edtPass.setText("");
            tvDone.setText(R.string.next);
            lnlImageDot.setVisibility(View.GONE);
            edtPass.setVisibility(View.VISIBLE);
            tvDone.setVisibility(View.VISIBLE);
        } else if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText("");
            typePass = "numeric";
            lnlImageDot.setVisibility(View.GONE);
            edtPass.setVisibility(View.VISIBLE);
            tvDone.setVisibility(View.VISIBLE);
        } else if (typePass.equalsIgnoreCase("digit_6")) {
            fill_unfill_Circle(false);
            lnlImageDot.setVisibility(View.VISIBLE);
        } else if (typePass.equalsIgnoreCase("digit_4")) {
            // Four-digit mode hides the last two dots, so only four are shown.
            imgPass5.setVisibility(View.GONE);
            imgPass6.setVisibility(View.GONE);
            lnlImageDot.setVisibility(View.VISIBLE);
            fill_unfill_Circle(false);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the Done button is handled here. This is the check path for the text-field types,
        // whose entry is read from edtPass.
        if (v.getId() == R.id.tvDone) {
            // The comparison ignores case, so for an alphanumeric passcode "AbC" the entry "abc"
            // also matches.
            if (edtPass.getText().toString().equalsIgnoreCase(mPassIntent)) {
                // Disable-pass is tested before enable_lock. Turning only the passcode off clears
                // the pass, gesture and keypad flags but leaves enable_lock unchanged.
                if (isDisablePass) {
                    method.SaveBoolean(false,"enable_pass",sharedPreferences);
                    method.SaveBoolean(false,"enable_gesture",sharedPreferences);
                    method.SaveBoolean(false,"enable_keypad",sharedPreferences);
                } else {
                    // Turning the whole lock off also clears enable_lock and stops
                    // LockScreenService.
                    if (isEnableLock) {
                        method.SaveBoolean(false,"enable_lock",sharedPreferences);
                        method.SaveBoolean(false,"enable_pass",sharedPreferences);
                        method.SaveBoolean(false,"enable_gesture",sharedPreferences);
                        method.SaveBoolean(false,"enable_keypad",sharedPreferences);
                        stopService(new Intent(CheckPasscodeActivity.this, LockScreenService.class));
                    } else {
                        // Set mode: store the confirmed passcode and its type, and make the keypad
                        // the active unlock method in place of the gesture.
                        method.SaveString(mPassIntent, "pass_save",sharedPreferences);
                        method.SaveBoolean(true,"enable_pass",sharedPreferences);
                        method.SaveString(typePass, "type_pass_save",sharedPreferences);
                        method.SaveBoolean(false,"enable_gesture",sharedPreferences);
                        method.SaveBoolean(true,"enable_keypad",sharedPreferences);
                    }
                }
                Toast.makeText(CheckPasscodeActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                // getInstance can return null when no passcode screen exists; in that case the
                // rebuild is skipped.
                if (PasscodeScreenLayout.getInstance() != null) {
                    PasscodeScreenLayout.getInstance().buildData();
                }
                finish();
            } else {
                Toast.makeText(CheckPasscodeActivity.this, R.string.input_again, Toast.LENGTH_SHORT).show();
                // After a mismatch, both the keypad buffer and the text field start over from
                // empty.
                mPassConfirm = "";
                edtPass.setText("");
            }
        }
    }

    /**
     * Digit-key handler. The public (View) signature fits the android:onClick convention, and the
     * digit itself is read from the ANumber key view.
     */
    public void NumbericClicked(View button) {
        String number = ((ANumber) button).getNumber();
        onClickedNum(number);
    }

    /**
     * Zero-key handler, with the digit given as a literal instead of read from the view.
     */
    public void Clicked_0_Number(View button) {
        onClickedNum("0");
    }

    /**
     * Removes the last entered character. It does nothing on an empty entry, so the substring
     * below never gets a negative end index.
     */
    public void Delete_Clicked(View button) {
        if (mPassConfirm.length() == 0)
            return;
        mPassConfirm = mPassConfirm.substring(0, mPassConfirm.length() - 1);
        if (typePass.equalsIgnoreCase("digit_4") || typePass.equalsIgnoreCase(
                "digit_6")) {
            // Redrawing with the shorter string blanks the dot that was just freed. For example,
            // going from "123" to "12" refills dot 2 and blanks dot 3.
            FeelDot(mPassConfirm);
        } else if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText(mPassConfirm);
        }
    }

    /**
     * Appends one character unless the digit type is already full. digit_4 refuses a key once the
     * length is 4, and digit_6 once it is 6; the other types have no cap here.
     */
    public void onClickedNum(String number) {
        if (typePass.equalsIgnoreCase("digit_4")) {
            if (mPassConfirm.length() > 3) {
                Toast.makeText(CheckPasscodeActivity.this, getResources().getString(R.string.Digit_Only_4),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (typePass.equalsIgnoreCase("digit_6")) {
            if (mPassConfirm.length() > 5) {
                Toast.makeText(CheckPasscodeActivity.this, getResources().getString(R.string.Digit_Only_4),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The new entry goes to the dots for the digit types, or to the field for numeric, so a
        // numeric entry is only checked later by Done.
        mPassConfirm = mPassConfirm + number;
        if (typePass.equalsIgnoreCase("digit_4") || typePass.equalsIgnoreCase(
                "digit_6")) {
            FeelDot(mPassConfirm);
        } else if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText(mPassConfirm);
        }
    }

    /**
     * Redraws the dots for the current entry length and checks the entry once it reaches the full
     * length for its type. Only the dot at the new length and the one after it change, so this
     * relies on each call growing or shrinking the entry by exactly one character. A length of 0
     * blanks all six dots.
     */
    private void FeelDot(String pass) {
        // Both bitmaps are decoded from resources again on every call.
        Bitmap line_black =
                BitmapFactory.decodeResource(getResources(), R.drawable.line_black);
        Bitmap fill_circle_number =
                BitmapFactory.decodeResource(getResources(), R.drawable.fill_circle_number);
        if (pass.length() == 0) {
            imgPass1.setImageBitmap(line_black);
            imgPass2.setImageBitmap(line_black);
            imgPass3.setImageBitmap(line_black);
            imgPass4.setImageBitmap(line_black);
            imgPass5.setImageBitmap(line_black);
            imgPass6.setImageBitmap(line_black);
        } else if (pass.length() == 1) {
            imgPass1.setImageBitmap(fill_circle_number);
            imgPass2.setImageBitmap(line_black);
        } else if (pass.length() == 2) {
            imgPass2.setImageBitmap(fill_circle_number);
            imgPass3.setImageBitmap(line_black);
        } else if (pass.length() == 3) {
            imgPass3.setImageBitmap(fill_circle_number);
            imgPass4.setImageBitmap(line_black);
        } else if (pass.length() == 4) {
            imgPass4.setImageBitmap(fill_circle_number);
            imgPass5.setImageBitmap(line_black);
            // For digit_4 the check runs at four digits. With a saved "1234", pressing 1,2,3,4
            // saves and closes, while pressing 1,2,4,3 shows input_again and resets.
            if (typePass.equalsIgnoreCase("digit_4")) {
                if (mPassConfirm.equalsIgnoreCase(mPassIntent)) {
                    // The outcomes follow the same three cases as onClick: disable the passcode,
                    // turn off the lock and stop the service, or save the new passcode.
                    if (isDisablePass) {
                        method.SaveBoolean(false,"enable_pass",sharedPreferences);
                        method.SaveBoolean(false,"enable_gesture",sharedPreferences);
                        method.SaveBoolean(false,"enable_keypad",sharedPreferences);
                    } else {
                        if (isEnableLock) {
                            method.SaveBoolean(false,"enable_lock",sharedPreferences);
                            method.SaveBoolean(false,"enable_pass",sharedPreferences);
                            method.SaveBoolean(false,"enable_gesture",sharedPreferences);
                            method.SaveBoolean(false,"enable_keypad",sharedPreferences);
                            stopService(new Intent(CheckPasscodeActivity.this, LockScreenService.class));
                        } else {
                            method.SaveString(mPassIntent, "pass_save",sharedPreferences);
                            method.SaveBoolean(true,"enable_pass",sharedPreferences);
                            method.SaveString(typePass, "type_pass_save",sharedPreferences);
                            method.SaveBoolean(false,"enable_gesture",sharedPreferences);
                            method.SaveBoolean(true,"enable_keypad",sharedPreferences);
                        }
                    }
                    if (PasscodeScreenLayout.getInstance() != null) {
                        PasscodeScreenLayout.getInstance().buildData();
                    }
                    Toast.makeText(CheckPasscodeActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(CheckPasscodeActivity.this, R.string.input_again, Toast.LENGTH_SHORT).show();
                    // Clearing the buffer and blanking every dot lets the next key press start a
                    // fresh attempt from dot 1.
                    mPassConfirm = "";
                    edtPass.setText("");
                    fill_unfill_Circle(false);
                }
            }
        } else if (pass.length() == 5) {
            imgPass5.setImageBitmap(fill_circle_number);
            imgPass6.setImageBitmap(line_black);
        } else if (pass.length() == 6) {
            imgPass6.setImageBitmap(fill_circle_number);
            if (typePass.equalsIgnoreCase("digit_6")) {
                if (typePass.equalsIgnoreCase("digit_6")) {
                    if (mPassConfirm.equalsIgnoreCase(mPassIntent)) {
                        if (isDisablePass) {
                            method.SaveBoolean(false,"enable_pass",sharedPreferences);
                            method.SaveBoolean(false,"enable_gesture",sharedPreferences);
                            method.SaveBoolean(false,"enable_keypad",sharedPreferences);
                        } else {
                            if (isEnableLock) {
                                method.SaveBoolean(false,"enable_lock",sharedPreferences);
                                method.SaveBoolean(false,"enable_pass",sharedPreferences);
                                method.SaveBoolean(false,"enable_gesture",sharedPreferences);
                                method.SaveBoolean(false,"enable_keypad",sharedPreferences);
                                stopService(new Intent(CheckPasscodeActivity.this, LockScreenService.class));
                            } else {
                                method.SaveString(mPassIntent, "pass_save",sharedPreferences);
                                method.SaveBoolean(true,"enable_pass",sharedPreferences);
                                method.SaveString(typePass, "type_pass_save",sharedPreferences);
                                method.SaveBoolean(false,"enable_gesture",sharedPreferences);
                                method.SaveBoolean(true,"enable_keypad",sharedPreferences);
                            }
                        }
                        if (PasscodeScreenLayout.getInstance() != null) {
                            PasscodeScreenLayout.getInstance().buildData();
                        }
                        Toast.makeText(CheckPasscodeActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(CheckPasscodeActivity.this, R.string.input_again, Toast.LENGTH_SHORT).show();
                        mPassConfirm = "";
                        edtPass.setText("");
                        fill_unfill_Circle(false);
                    }
                }
            }
        }
    }

    /**
     * Sets every dot in listDot to the filled drawable when fill is true, or to the blank line
     * drawable otherwise. Hidden dots are reset as well.
     */
    private void fill_unfill_Circle(boolean fill) {
        if (fill) {
            for (int i = 0; i < listDot.size(); i++) {
                listDot.get(i).setImageResource(R.drawable.fill_circle_number);
            }
        } else {
            for (int i = 0; i < listDot.size(); i++) {
                listDot.get(i).setImageResource(R.drawable.line_black);
            }
        }
    }
}
