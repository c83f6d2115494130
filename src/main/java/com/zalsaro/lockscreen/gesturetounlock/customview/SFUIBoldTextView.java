/*
 * Text view drawn in a bold font loaded from the app assets. Every constructor applies it, so
 * instances inflated from XML and built in code look the same.
 */
package com.zalsaro.lockscreen.gesturetounlock.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class SFUIBoldTextView extends AppCompatTextView {
    public SFUIBoldTextView(Context context) {
        super(context);
        setTypeFace(context);
    }

    public SFUIBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public SFUIBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFace(context);
    }

    /**
     * Loads the font by asset path. If the file is missing or renamed, createFromAsset throws
     * during construction.
     */
    private void setTypeFace(Context context) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Text-Bold.otf");
        setTypeface(font);

    }
}
