/*
 * Compound view that inflates a layout holding a bold number label and a regular text label. It
 * fills both labels in upper case from the CustomANumber styleable attributes and paints itself
 * white. getNumber reads the number back from its label.
 */
package com.zalsaro.lockscreen.gesturetounlock.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zalsaro.lockscreen.gesturetounlock.R;

public class ANumber extends FrameLayout {

    private SFUIBoldTextView tv_number;
    private SFUIRegularTextView tv_text;

    /**
     * Unlike the other constructors, this one inflates nothing, so both label fields stay null.
     */
    public ANumber(@NonNull Context context) {
        super(context);

    }

    public ANumber(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildANumber(context, attrs, 0);
    }

    public ANumber(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildANumber(context, attrs, defStyleAttr);
    }

    private void buildANumber(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {

            inflater.inflate(R.layout.a_number, this);

            tv_number = findViewById(R.id.tv_number);
            tv_text = findViewById(R.id.tv_text);

            // Reads text and number from the XML attributes or from the defStyleAttr style. Both
            // strings are taken out before the array is recycled.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomANumber,
                    defStyleAttr, 0);

            String textStr = a.getString(R.styleable.CustomANumber_text);
            String numberStr = a.getString(R.styleable.CustomANumber_number);
            a.recycle();

            // Both labels show their attribute values in upper case, e.g. "days" becomes "DAYS".
            tv_text.setText(textStr.toUpperCase());
            tv_number.setText(numberStr.toUpperCase());

            setBackgroundColor(Color.WHITE);
        }
    }


    /**
     * Returns the number label's current text, which is upper-cased when the view is built from
     * XML.
     */
    public String getNumber(){
        return tv_number.getText().toString();
    }
}
