// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this app.
// There is no ad server, so an ad never loads: isLoaded() is always false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Accepted and ignored, since nothing is ever fetched.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing: no ad is fetched, so isLoaded() stays false.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing, because no ad has loaded.
     */
    public void show() {
    }
}
