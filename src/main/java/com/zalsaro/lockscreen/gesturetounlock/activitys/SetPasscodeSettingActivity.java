/*
 * Provides a passcode setup screen with the same layout and flow as SetKeypadActivity. A dialog
 * picks 4-digit, 6-digit, custom numeric or alphanumeric entry. Keypad taps build mPassCode, and
 * typePass decides the digit limit and whether a dot row or a text field shows progress. Dot codes
 * confirm themselves at full length, and text codes confirm when Done is pressed with input
 * present. In both cases confirmPass starts CheckPasscodeActivity with the code and type and
 * finishes this activity.
 */
package com.zalsaro.lockscreen.gesturetounlock.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalsaro.lockscreen.gesturetounlock.R;
import com.zalsaro.lockscreen.gesturetounlock.customview.ANumber;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIBoldTextView;

import java.util.ArrayList;
import java.util.List;

public class SetPasscodeSettingActivity extends Activity implements View.OnClickListener {

    private SFUIBoldTextView tvCancel, tvDone;
    private String mPassCode = "";
    /**
     * Defaults to six-digit dot mode until the options dialog picks another type.
     */
    private String typePass = "digit_6";
    private ImageView imgPass1, imgPass2, imgPass3, imgPass4, imgPass5, imgPass6;
    private LinearLayout lnlImageDot;
    private Dialog passcodeOptionsDialog;
    private EditText edtPass;
    /**
     * Holds the six dot views in display order so they can be reset together.
     */
    private List<ImageView> listDot;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_keypad);
        findViewById(R.id.tvPasscodeOptions).setOnClickListener(this);
        edtPass = findViewById(R.id.edtPass);
        lnlImageDot = findViewById(R.id.lnlImageDot);
        tvCancel = findViewById(R.id.tvCancel);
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
        tvCancel.setOnClickListener(this);
        tvDone.setOnClickListener(this);
    }

    /**
     * Serves the screen's own buttons and the dialog's entries. passcodeOptionsDialog is non-null
     * in the dialog cases because only passcodeOptions registers those listeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv4DigitNumeric:
                // Every type choice empties the code so earlier digits do not count toward the new
                // limit.
                mPassCode = "";
                typePass = "digit_4";
                imgPass5.setVisibility(View.GONE);
                imgPass6.setVisibility(View.GONE);
                edtPass.setVisibility(View.GONE);
                lnlImageDot.setVisibility(View.VISIBLE);
                passcodeOptionsDialog.dismiss();
                // Done is hidden in the dot modes since the code confirms itself at full length.
                tvDone.setVisibility(View.INVISIBLE);
                fill_unfill_Circle(false);
                break;
            case R.id.tv6DigitNumeric:
                mPassCode = "";
                typePass = "digit_6";
                imgPass5.setVisibility(View.VISIBLE);
                imgPass6.setVisibility(View.VISIBLE);
                edtPass.setVisibility(View.GONE);
                fill_unfill_Circle(false);
                tvDone.setVisibility(View.INVISIBLE);
                lnlImageDot.setVisibility(View.VISIBLE);
                passcodeOptionsDialog.dismiss();
                break;
            // Closing the dialog keeps typePass and mPassCode as they are but redraws every dot as
            // an outline.
            case R.id.tvCancelOptions:
                passcodeOptionsDialog.dismiss();
                fill_unfill_Circle(false);
                break;
            case R.id.tvCustomAlpha:
                mPassCode = "";
                edtPass.setText("");
                typePass = "alphanumeric";
                tvDone.setVisibility(View.VISIBLE);
                // This is the only choice that changes the Done label.
                tvDone.setText(R.string.next);
                passcodeOptionsDialog.dismiss();
                lnlImageDot.setVisibility(View.GONE);
                edtPass.setVisibility(View.VISIBLE);
                break;
            case R.id.tvCancel:
                onBackPressed();
                finish();
                break;
            case R.id.tvCustomNumeric:
                mPassCode = "";
                edtPass.setText("");
                typePass = "numeric";
                lnlImageDot.setVisibility(View.GONE);
                edtPass.setVisibility(View.VISIBLE);
                passcodeOptionsDialog.dismiss();
                tvDone.setVisibility(View.VISIBLE);
                break;
            case R.id.tvDone:
                // Done submits the text field's content, replacing mPassCode; an empty field only
                // shows a toast.
                if (edtPass.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(SetPasscodeSettingActivity.this, "Input passcode", Toast.LENGTH_SHORT).show();
                    return;
                }
                mPassCode = edtPass.getText().toString();
                confirmPass();
                break;
            case R.id.tvPasscodeOptions:
                passcodeOptions();
                break;
        }
    }

    /**
     * A new dialog is built on every tap and replaces the previous reference; its five entries
     * call back into onClick.
     */
    private void passcodeOptions() {
        passcodeOptionsDialog = new Dialog(this);
        passcodeOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passcodeOptionsDialog.setContentView(R.layout.dialog_select_type_pass);
        passcodeOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        passcodeOptionsDialog.show();
        passcodeOptionsDialog.findViewById(R.id.tvCancelOptions).setOnClickListener(this);
        passcodeOptionsDialog.findViewById(R.id.tvCustomAlpha).setOnClickListener(this);
        passcodeOptionsDialog.findViewById(R.id.tvCustomNumeric).setOnClickListener(this);
        passcodeOptionsDialog.findViewById(R.id.tv4DigitNumeric).setOnClickListener(this);
        passcodeOptionsDialog.findViewById(R.id.tv6DigitNumeric).setOnClickListener(this);
    }

    /**
     * The cast assumes the tapped view is an ANumber key.
     */
    public void NumbericClicked(View view) {
        String number = ((ANumber) view).getNumber();
        onClickedNum(number);
    }

    /**
     * Removes one character if there is any. The dot modes redraw through FeelDot, numeric mode
     * copies the code into the field, and alphanumeric mode leaves the screen unchanged.
     */
    public void Delete_Clicked(View view) {

        if (mPassCode.length() == 0)
            return;
        mPassCode = mPassCode.substring(0, mPassCode.length() - 1);

        if (typePass.equalsIgnoreCase("digit_4") || typePass.equalsIgnoreCase("digit_6")) {
            FeelDot(mPassCode);
        }else if(typePass.equalsIgnoreCase("numeric")){
            edtPass.setText(mPassCode);
        }
    }

    /**
     * The zero key goes through the same limit checks as the other digits.
     */
    public void Clicked_0_Number(View view) {
        onClickedNum("0");
    }

    /**
     * Rejects a digit once a dot code is full: at length 4 for digit_4 and at length 6 for
     * digit_6, while numeric and alphanumeric append without a limit. In digit_6, "12345" plus "6"
     * gives length 6 and FeelDot confirms it; a seventh tap is never reached because the screen
     * has finished.
     */
    public void onClickedNum(String numb) {
        if (typePass.equalsIgnoreCase("digit_4")) {
            if (mPassCode.length() > 3) {
                Toast.makeText(SetPasscodeSettingActivity.this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (typePass.equalsIgnoreCase("digit_6")) {
                if (mPassCode.length() > 5) {
                    Toast.makeText(SetPasscodeSettingActivity.this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        mPassCode = mPassCode + numb;
        if (typePass.equalsIgnoreCase("digit_4") || typePass.equalsIgnoreCase("digit_6")) {
            FeelDot(mPassCode);
        }else if(typePass.equalsIgnoreCase("numeric")){
            edtPass.setText(mPassCode);
        }
    }

    /**
     * Touches only the dot for the new length and the one after it: length 2 fills imgPass2 and
     * outlines imgPass3, so deleting from 3 to 2 clears the third dot. Length 0 outlines all six.
     */
    private void FeelDot(String s) {

        Bitmap circle_fill = BitmapFactory.decodeResource(getResources(), R.drawable.fill_circle_number);
        Bitmap circle_line = BitmapFactory.decodeResource(getResources(), R.drawable.line_black);
        if (s.length() == 0) {
            imgPass1.setImageBitmap(circle_line);
            imgPass2.setImageBitmap(circle_line);
            imgPass3.setImageBitmap(circle_line);
            imgPass4.setImageBitmap(circle_line);
            imgPass5.setImageBitmap(circle_line);
            imgPass6.setImageBitmap(circle_line);
        }
        if (s.length() == 1) {
            imgPass1.setImageBitmap(circle_fill);
            imgPass2.setImageBitmap(circle_line);
        }
        if (s.length() == 2) {
            imgPass2.setImageBitmap(circle_fill);
            imgPass3.setImageBitmap(circle_line);
        }
        if (s.length() == 3) {
            imgPass3.setImageBitmap(circle_fill);
            imgPass4.setImageBitmap(circle_line);
        }
        if (s.length() == 4) {
            imgPass4.setImageBitmap(circle_fill);
            imgPass5.setImageBitmap(circle_line);
            // At length 4 only digit_4 confirms; in digit_6 entry continues to the fifth dot.
            if (typePass.equalsIgnoreCase("digit_4")) {
                confirmPass();
            }
        }
        if (s.length() == 5) {
            imgPass5.setImageBitmap(circle_fill);
            imgPass6.setImageBitmap(circle_line);
        }
        if (s.length() == 6) {
            imgPass6.setImageBitmap(circle_fill);
            if (typePass.equalsIgnoreCase("digit_6")) {
                confirmPass();
            }
        }
    }

    /**
     * Sends the code under "pass_code" and the type under "name_type_passcode", then finishes so
     * the check screen replaces this one.
     */
    private void confirmPass() {

        Intent intent = new Intent(SetPasscodeSettingActivity.this, CheckPasscodeActivity.class);
        intent.putExtra("pass_code", mPassCode);
        intent.putExtra("name_type_passcode", typePass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Applies one image to every dot in listDot: true fills them, false outlines them.
     */
    private void fill_unfill_Circle(boolean isFill) {
        int i = 0;
        if (isFill) {
            while (i < listDot.size()) {
                listDot.get(i).setImageResource(R.drawable.fill_circle_number);
                i++;
            }
        } else {
            while (i < listDot.size()) {
                listDot.get(i).setImageResource(R.drawable.line_black);
                i++;
            }
        }

    }
}
