// Stand-in for the Google Mobile Ads SDK, with only the members that Activity2 calls: no ad is ever loaded here.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Nothing is fetched, so the ad stays unloaded. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** An unloaded ad shows nothing. */
    public void show() {
    }
}
