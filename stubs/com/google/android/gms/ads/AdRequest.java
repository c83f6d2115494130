// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this app.
// A request carries no targeting data here; it only exists to be passed to loadAd.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
