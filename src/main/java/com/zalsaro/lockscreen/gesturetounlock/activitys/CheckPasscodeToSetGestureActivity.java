/*
 * Asks for the saved passcode before the user may set an unlock gesture, and opens
 * SetGestureActivity once the entry matches. findView reads the stored type and passcode from the
 * "pre_letters_lock" preferences, then shows either the dot keypad or a text field with Done.
 * Keypad callbacks build mPassConfirm and redraw the dots through FeelDot, which checks four- or
 * six-digit entries as soon as they are complete; text entries are checked in onClick. Nothing is
 * written to preferences here: a match only starts the gesture screen and finishes this one, and a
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
import com.zalsaro.lockscreen.gesturetounlock.utils.Method;

import java.util.ArrayList;
import java.util.List;

public class CheckPasscodeToSetGestureActivity extends Activity implements View.OnClickListener {

    /**
     * The stored passcode kind, always compared ignoring case. It chooses the widgets shown and
     * the length at which the entry is checked.
     */
    private String typePass = "";
    /**
     * The saved passcode the entry must match; it is empty when none is stored.
     */
    private String mPassIntent = "";
    /**
     * Keypad characters entered so far; reset to empty after each failed check.
     */
    private String mPassConfirm = "";
    private EditText edtPass;
    private SFUIBoldTextView tvDone;
    private LinearLayout lnlDelete;
    private LinearLayout lnlImageDot;
    private Method otherMethods;
    private ImageView imgPass1;
    private ImageView imgPass2;
    private ImageView imgPass3;
    private ImageView imgPass4;
    private ImageView imgPass5;
    private ImageView imgPass6;
    private List<ImageView> listDot;
    private SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changes_passcode_activity);
        findView();
    }

    private void findView() {
        sharedPreferences = getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
        otherMethods = new Method(CheckPasscodeToSetGestureActivity.this);
        edtPass = findViewById(R.id.edtPass);
        lnlDelete = findViewById(R.id.lnlDelete);
        lnlImageDot = findViewById(R.id.lnlImageDot);
        tvDone = findViewById(R.id.tvDone);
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


        // The stored type defaults to "digit_6" here when none has been saved, and the passcode
        // defaults to empty.
        typePass = sharedPreferences.getString("type_pass_save","digit_6");
        mPassIntent = sharedPreferences.getString("pass_save","");

        // Text-based types replace the dots with the field and the Done button.
        if (typePass.equalsIgnoreCase("alphanumeric")) {
            edtPass.setText("");
            tvDone.setText(R.string.next);
            lnlImageDot.setVisibility(View.GONE);
            edtPass.setVisibility(View.VISIBLE);
            tvDone.setVisibility(View.VISIBLE);
        } else if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText("");
            lnlImageDot.setVisibility(View.GONE);
            edtPass.setVisibility(View.VISIBLE);
            tvDone.setVisibility(View.VISIBLE);
            typePass = "numeric";
        } else if (typePass.equalsIgnoreCase("digit_6")) {
            fill_unfill_Circle(false);
            lnlImageDot.setVisibility(View.VISIBLE);
        } else if (typePass.equalsIgnoreCase("digit_4")) {
            // Four-digit mode hides the last two dots.
            imgPass5.setVisibility(View.GONE);
            imgPass6.setVisibility(View.GONE);
            lnlImageDot.setVisibility(View.VISIBLE);
            fill_unfill_Circle(false);
        }

    }

    @Override
    public void onClick(View v) {
        // Done checks the text-field types, comparing edtPass to the saved passcode while ignoring
        // case.
        if (v.getId() == R.id.tvDone) {
            if (edtPass.getText().toString().equalsIgnoreCase(mPassIntent)) {
                Intent setGestur = new Intent(CheckPasscodeToSetGestureActivity.this,
                        SetGestureActivity.class);
                // The gesture screen is started before this one finishes; the saved toast is shown
                // afterwards.
                startActivity(setGestur);
                finish();
                Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CheckPasscodeToSetGestureActivity.this, R.string.input_again, Toast.LENGTH_SHORT).show();
                // After a mismatch, both the buffer and the field are cleared for a new try.
                mPassConfirm = "";
                edtPass.setText("");
            }
        }
    }

    /**
     * Digit-key handler; the (View) signature fits android:onClick, and the digit comes from the
     * ANumber key.
     */
    public void NumbericClicked(View button) {
        String number = ((ANumber) button).getNumber();
        onClickedNum(number);
    }

    public void Clicked_0_Number(View button) {
        onClickedNum("0");
    }

    /**
     * Appends one character. digit_4 refuses input once the length is 4 and digit_6 once it is 6;
     * numeric input is mirrored into the field and checked only by Done.
     */
    public void onClickedNum(String number) {
        if (typePass.equalsIgnoreCase("digit_4")) {
            if (mPassConfirm.length() > 3) {
                Toast.makeText(CheckPasscodeToSetGestureActivity.this, getResources().getString(R.string.Digit_Only_4),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (typePass.equalsIgnoreCase("digit_6")) {
            if (mPassConfirm.length() > 5) {
                Toast.makeText(CheckPasscodeToSetGestureActivity.this, getResources().getString(R.string.Digit_Only_4),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        mPassConfirm = mPassConfirm + number;
        if (typePass.equalsIgnoreCase("digit_4")
                || typePass.equalsIgnoreCase("digit_6")) {
            FeelDot(mPassConfirm);
        } else if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText(mPassConfirm);
        }

    }

    /**
     * Removes the last character, or does nothing when the entry is empty so the substring end
     * index never goes negative.
     */
    public void Delete_Clicked(View button) {
        if (mPassConfirm.length() == 0) {
            return;
        }
        mPassConfirm = mPassConfirm.substring(0, mPassConfirm.length() - 1);
        if (typePass.equalsIgnoreCase("digit_4") ||
                typePass.equalsIgnoreCase("digit_6")) {
            FeelDot(mPassConfirm);
        } else if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText(mPassConfirm);
        }
    }


    /**
     * Draws the dots as a switch on entry length. Only the dot at the new length and its neighbour
     * change, so the entry must move by exactly one character per call.
     */
    private void FeelDot(String pass) {
        Bitmap fill_circle_number =
                BitmapFactory.decodeResource(getResources(), R.drawable.fill_circle_number);
        Bitmap line_black =
                BitmapFactory.decodeResource(getResources(), R.drawable.line_black);
        switch (pass.length()) {
            case 0:
                imgPass1.setImageBitmap(line_black);
                imgPass2.setImageBitmap(line_black);
                imgPass3.setImageBitmap(line_black);
                imgPass4.setImageBitmap(line_black);
                imgPass5.setImageBitmap(line_black);
                imgPass6.setImageBitmap(line_black);
                break;
            case 1:
                imgPass1.setImageBitmap(fill_circle_number);
                imgPass2.setImageBitmap(line_black);
                break;
            case 2:
                imgPass2.setImageBitmap(fill_circle_number);
                imgPass3.setImageBitmap(line_black);
                break;
            case 3:
                imgPass3.setImageBitmap(fill_circle_number);
                imgPass4.setImageBitmap(line_black);
                break;
            case 4:
                imgPass4.setImageBitmap(fill_circle_number);
                imgPass5.setImageBitmap(line_black);
                // A matching four-digit entry, for example a saved "0000" entered as 0,0,0,0, goes
                // straight to SetGestureActivity without the saved toast that onClick shows.
                if (typePass.equalsIgnoreCase("digit_4")) {
                    if (mPassConfirm.equalsIgnoreCase(mPassIntent)) {
                        Intent setGestur = new Intent(CheckPasscodeToSetGestureActivity.this,
                                SetGestureActivity.class);
                        startActivity(setGestur);
                        finish();
                    } else {
                        Toast.makeText(CheckPasscodeToSetGestureActivity.this, R.string.input_again, Toast.LENGTH_SHORT).show();
                        mPassConfirm = "";
                        edtPass.setText("");
                        // Blanking all dots lets the next attempt start again from dot 1.
                        fill_unfill_Circle(false);
                    }
                }
                break;
            // Length 5 occurs only for digit_6, because digit_4 entries end or reset at length 4.
            case 5:
                imgPass5.setImageBitmap(fill_circle_number);
                imgPass6.setImageBitmap(line_black);
                break;
            // A six-digit entry is checked here, with the same match and mismatch paths as the
            // four-digit case.
            case 6:
                imgPass6.setImageBitmap(fill_circle_number);
                if (typePass.equalsIgnoreCase("digit_6")) {
                    if (typePass.equalsIgnoreCase("digit_6")) {
                        if (mPassConfirm.equalsIgnoreCase(mPassIntent)) {
                            Intent setGestur = new Intent(CheckPasscodeToSetGestureActivity.this,
                                    SetGestureActivity.class);
                            startActivity(setGestur);
                            finish();
                        } else {
                            Toast.makeText(CheckPasscodeToSetGestureActivity.this, R.string.input_again,
                                    Toast.LENGTH_SHORT).show();
                            mPassConfirm = "";
                            edtPass.setText("");
                            fill_unfill_Circle(false);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Sets every dot to the filled drawable when fill is true, or to the blank line drawable
     * otherwise, including hidden dots.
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
