/*
 * Button that replaces its typeface with a bold font loaded from the app assets. Every constructor
 * applies it, so buttons built from code and from XML look the same.
 */
package com.zalsaro.lockscreen.gesturetounlock.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class SFButton extends AppCompatButton {
    public SFButton(Context context) {
        super(context);
        setTypeFace(context);
    }

    public SFButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public SFButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFace(context);
    }

    /**
     * Creates a new Typeface from the asset file on each call, so each instance loads its own.
     */
    private void setTypeFace(Context context) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Text-Bold.otf");
        setTypeface(font);
    }
}
