package com.zalsaro.lockscreen.gesturetounlock.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Banner and interstitial helpers bound to one Context. The ads themselves come from the ads SDK.
 */
public class AdsUtils {

    /**
     * Google's public sample interstitial unit id, which serves only test ads.
     */
    private final static String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private Context mContext;

    public AdsUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void buildBannerAds(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Sets the unit id and starts loading. The ad is not shown here.
     */
    public void buildInterstitialAds(InterstitialAd interstitialAd) {
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing while the ad has not finished loading.
     */
    public void showInterstitiaAds(InterstitialAd interstitialAd) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
