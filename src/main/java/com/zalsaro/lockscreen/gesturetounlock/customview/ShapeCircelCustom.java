/*
 * Compound view that inflates a layout with a bold number label and a regular text label. Both are
 * filled in upper case from the same CustomANumber styleable attributes. A circular background
 * drawable is set behind the number label. The constructor used from code inflates nothing.
 */
package com.zalsaro.lockscreen.gesturetounlock.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zalsaro.lockscreen.gesturetounlock.R;

public class ShapeCircelCustom extends FrameLayout {
    private SFUIBoldTextView tv_custom_shape_number;
    private SFUIRegularTextView tv_custom_shape_text;

    public ShapeCircelCustom(Context context) {
        super(context);
    }

    public ShapeCircelCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ShapeCircelCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.custom_shape_circle, this);

            tv_custom_shape_number = findViewById(R.id.tv_custom_shape_number);
            tv_custom_shape_text = findViewById(R.id.tv_custom_shape_text);

            // Reuses the CustomANumber styleable, so the same text and number XML attributes
            // configure this view.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomANumber,
                    defStyleAttr, 0);
            String textStr = a.getString(R.styleable.CustomANumber_text);
            String numberStr = a.getString(R.styleable.CustomANumber_number);
            a.recycle();
            // A missing attribute yields null, which is passed through unchanged, so the label
            // stays empty instead of toUpperCase being called on null.
            tv_custom_shape_text.setText(textStr != null ? textStr.toUpperCase() : null);
            tv_custom_shape_number.setText(numberStr != null ? numberStr.toUpperCase() : null);

            // Only the number label gets the circle background; the text label keeps its own.
            tv_custom_shape_number.setBackgroundResource(R.drawable.bg_shape_circle);


        }
    }
}
