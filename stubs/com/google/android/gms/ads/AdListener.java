// Stand-in for the Google Mobile Ads SDK, with only the members that Activity2 calls: no ad is ever loaded here.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
