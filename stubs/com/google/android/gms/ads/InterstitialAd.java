// Stand-in for the Google Mobile Ads SDK, with only the members that Activity2 calls: no ad is ever loaded here.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** No ad ever closes, so the listener is never called. */
    public void setAdListener(AdListener listener) {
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
