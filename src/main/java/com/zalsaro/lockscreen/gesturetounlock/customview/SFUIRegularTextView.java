/*
 * Text view drawn in the regular-weight font from the app assets, applied by every constructor. It
 * is the body-text counterpart of the bold text view.
 */
package com.zalsaro.lockscreen.gesturetounlock.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class SFUIRegularTextView extends AppCompatTextView {

    public SFUIRegularTextView(Context context) {
        super(context);
        setTypeFace(context);
    }

    public SFUIRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public SFUIRegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFace(context);
    }

    /**
     * The asset path is relative to the assets folder. The bold variant differs only in the file
     * name.
     */
    private void setTypeFace(Context context) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Text-Regular.otf");
        setTypeface(font);
    }
}
