// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this app.
// An empty banner container: there is no ad server, so loadAd never fills it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing: no ad is fetched and the view stays empty.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
