/*
 * Asks the user to re-enter the currently stored passcode before letting them change it, and opens
 * SetPasscodeSettingActivity on a match. The stored type and code are read from the
 * pre_letters_lock preferences, and the type decides the input mode. Alphanumeric and numeric
 * types use a text field confirmed by the Done button, while digit_4 and digit_6 show a row of
 * dots. Keypad presses go through onClickedNum into the mPassConfirm buffer, and FeelDot redraws
 * the dots from the buffer length and checks the code as soon as the fourth or sixth digit
 * arrives. On a mismatch the buffer, field and dots are cleared for another try.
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

public class ChangesPassActivity extends Activity implements View.OnClickListener {

    /**
     * Digits entered so far through the keypad; starts empty and is reset to empty after each
     * failed check.
     */
    private String mPassConfirm = "";
    private EditText edtPass;
    private ImageView imgPass1;
    private ImageView imgPass3;
    private ImageView imgPass5;
    private List<ImageView> listDot;
    private LinearLayout lnlDelete;
    private LinearLayout lnlImageDot;
    private Method otherMethods;
    private SFUIBoldTextView tvDone;
    /**
     * Stored passcode read from pass_save; the empty default means no stored code was found.
     */
    private String mPassIntent = "";
    private SharedPreferences sharedPreferences;
    private ImageView imgPass4;
    private ImageView imgPass6;
    private ImageView imgPass2;
    /**
     * Input mode from type_pass_save, defaulting to digit_6 when none is stored, and compared
     * case-insensitively everywhere.
     */
    private String typePass="";

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.changes_passcode_activity);
        findView();
    }


    private void findView() {
        this.sharedPreferences = getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
        this.otherMethods = new Method(this);
        this.edtPass = findViewById(R.id.edtPass);
        this.lnlDelete = findViewById(R.id.lnlDelete);
        this.lnlImageDot = findViewById(R.id.lnlImageDot);
        this.tvDone = findViewById(R.id.tvDone);
        this.imgPass1 = findViewById(R.id.imgPass1);
        this.imgPass2 = findViewById(R.id.imgPass2);
        this.imgPass3 = findViewById(R.id.imgPass3);
        this.imgPass4 = findViewById(R.id.imgPass4);
        this.imgPass5 = findViewById(R.id.imgPass5);
        this.imgPass6 = findViewById(R.id.imgPass6);
        // The order in listDot matches dot positions one to six, and fill_unfill_Circle walks the
        // whole list.
        this.listDot = new ArrayList<>();
        this.listDot.add(this.imgPass1);
        this.listDot.add(this.imgPass2);
        this.listDot.add(this.imgPass3);
        this.listDot.add(this.imgPass4);
        this.listDot.add(this.imgPass5);
        this.listDot.add(this.imgPass6);
        this.tvDone.setOnClickListener(this);
        this.lnlDelete.setOnClickListener(this);
        this.typePass = this.sharedPreferences.getString("type_pass_save", "digit_6");
        this.mPassIntent = this.sharedPreferences.getString("pass_save", "");
        // A stored type that matches none of the four branches leaves all views in their layout
        // defaults.
        if (this.typePass.equalsIgnoreCase("alphanumeric")) {
            this.edtPass.setText("");
            this.tvDone.setText(R.string.next);
            this.lnlImageDot.setVisibility(View.GONE);
            this.edtPass.setVisibility(View.VISIBLE);
            this.tvDone.setVisibility(View.VISIBLE);
        } else if (this.typePass.equalsIgnoreCase("numeric")) {
            this.edtPass.setText("");
            this.typePass = "numeric";
            this.lnlImageDot.setVisibility(View.GONE);
            this.edtPass.setVisibility(View.VISIBLE);
            this.tvDone.setVisibility(View.VISIBLE);
        } else if (this.typePass.equalsIgnoreCase("digit_6")) {
            fill_unfill_Circle(false);
            this.lnlImageDot.setVisibility(View.VISIBLE);
        } else if (this.typePass.equalsIgnoreCase("digit_4")) {
            // Four-digit mode hides the fifth and sixth dots, leaving four visible.
            this.imgPass5.setVisibility(View.GONE);
            this.imgPass6.setVisibility(View.GONE);
            this.lnlImageDot.setVisibility(View.VISIBLE);
            fill_unfill_Circle(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDone:
                // The text comparison ignores case, so in alphanumeric mode a stored abc is also
                // matched by ABC. A match opens the settings screen, and a mismatch clears both
                // the buffer and the field.
                if (this.edtPass.getText().toString().equalsIgnoreCase(this.mPassIntent)) {
                    startActivity(new Intent(ChangesPassActivity.this, SetPasscodeSettingActivity.class));
                    finish();
                    Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(this, R.string.input_again, Toast.LENGTH_SHORT).show();
                this.mPassConfirm = "";
                this.edtPass.setText("");
                return;
            default:
                return;
        }
    }

    public void NumbericClicked(View view) {
        // Reads the digit carried by the pressed key; the cast requires the view to be an ANumber.
        String number = ((ANumber) view).getNumber();
        onClickedNum(number);
    }

    public void Clicked_0_Number(View view) {
        onClickedNum("0");
    }

    /**
     * With fill true every dot gets the filled image, and with false every dot gets the blank line
     * image, so list order does not change the result.
     */
    private void fill_unfill_Circle(boolean fill) {
        int i = 0;
        if (fill) {
            while (i < this.listDot.size()) {
                this.listDot.get(i).setImageResource(R.drawable.fill_circle_number);
                i++;
            }
            return;
        }
        while (i < this.listDot.size()) {
            this.listDot.get(i).setImageResource(R.drawable.line_black);
            i++;
        }
    }

    public void Delete_Clicked(View view) {
        // Pressing delete on an empty buffer does nothing; otherwise one trailing character is
        // dropped and the dots or the numeric field are redrawn from the shorter buffer.
        if (this.mPassConfirm.length() != 0) {
            this.mPassConfirm = this.mPassConfirm.substring(0, this.mPassConfirm.length() - 1);
            if (this.typePass.equalsIgnoreCase("digit_4") || this.typePass.equalsIgnoreCase("digit_6")) {
                FeelDot(this.mPassConfirm);
            } else if (this.typePass.equalsIgnoreCase("numeric")) {
                this.edtPass.setText(this.mPassConfirm);
            }
        }
    }

    public void onClickedNum(String number) {
        // Length cap before appending: digit_4 refuses a fifth digit (length already above 3) and
        // digit_6 refuses a seventh (length above 5). Example in digit_4: buffer 123 has length 3,
        // so it passes, becomes 1234, and FeelDot then runs the check.
        if (this.typePass.equalsIgnoreCase("digit_4")) {
            if (this.mPassConfirm.length() > 3) {
                Toast.makeText(this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (this.typePass.equalsIgnoreCase("digit_6") && this.mPassConfirm.length() > 5) {
            Toast.makeText(this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
            return;
        }
        this.mPassConfirm += number;
        // Alphanumeric mode still appends to the buffer but updates no view here.
        if (this.typePass.equalsIgnoreCase("digit_4") || this.typePass.equalsIgnoreCase("digit_6")) {
            FeelDot(this.mPassConfirm);
        } else if (this.typePass.equalsIgnoreCase("numeric")) {
            this.edtPass.setText(this.mPassConfirm);
        }
    }

    // Fills the dots for the entered digits and checks the code once all digits are in
    private void FeelDot(String pass) {
        Bitmap line_black = BitmapFactory.decodeResource(getResources(), R.drawable.line_black);
        Bitmap fill_circle_number = BitmapFactory.decodeResource(getResources(), R.drawable.fill_circle_number);
        // Each case draws only the dot for the new length and blanks the one after it, relying on
        // the earlier dots already being filled. This covers deletes too: going from 123 to 12
        // hits case 2, which keeps dot two filled and blanks dot three.
        switch (pass.length()) {
            // An empty buffer blanks all six dots at once.
            case 0:
                this.imgPass1.setImageBitmap(line_black);
                this.imgPass2.setImageBitmap(line_black);
                this.imgPass3.setImageBitmap(line_black);
                this.imgPass4.setImageBitmap(line_black);
                this.imgPass5.setImageBitmap(line_black);
                this.imgPass6.setImageBitmap(line_black);
                return;
            case 1:
                this.imgPass1.setImageBitmap(fill_circle_number);
                this.imgPass2.setImageBitmap(line_black);
                return;
            case 2:
                this.imgPass2.setImageBitmap(fill_circle_number);
                this.imgPass3.setImageBitmap(line_black);
                return;
            case 3:
                this.imgPass3.setImageBitmap(fill_circle_number);
                this.imgPass4.setImageBitmap(line_black);
                return;
            case 4:
                this.imgPass4.setImageBitmap(fill_circle_number);
                this.imgPass5.setImageBitmap(line_black);
                // Four digits complete a digit_4 code, so the check happens here; in digit_6 mode,
                // length 4 only draws the dots.
                if (this.typePass.equalsIgnoreCase("digit_4")) {
                    if (this.mPassConfirm.equalsIgnoreCase(this.mPassIntent)) {
                        startActivity(new Intent(ChangesPassActivity.this, SetPasscodeSettingActivity.class));
                        finish();
                        return;
                    }
                    // On a wrong code the buffer is emptied and every dot is reset, so the next
                    // press starts again at length 1.
                    Toast.makeText(this, R.string.input_again, Toast.LENGTH_SHORT).show();
                    this.mPassConfirm = "";
                    this.edtPass.setText("");
                    fill_unfill_Circle(false);
                    return;
                }
                return;
            case 5:
                this.imgPass5.setImageBitmap(fill_circle_number);
                this.imgPass6.setImageBitmap(line_black);
                return;
            case 6:
                this.imgPass6.setImageBitmap(fill_circle_number);
                // Six digits complete a digit_6 code, with the same check and reset as the
                // four-digit case.
                if (this.typePass.equalsIgnoreCase("digit_6")) {
                    if (this.typePass.equalsIgnoreCase("digit_6")) {
                        if (this.mPassConfirm.equalsIgnoreCase(this.mPassIntent)) {
                            startActivity(new Intent(ChangesPassActivity.this, SetPasscodeSettingActivity.class));
                            finish();
                            return;
                        }
                        Toast.makeText(this, R.string.input_again, Toast.LENGTH_SHORT).show();
                        this.mPassConfirm = "";
                        this.edtPass.setText("");
                        fill_unfill_Circle(false);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
