// Stand-in for the StartApp SDK, with only the members that Activity2 calls: no ad is ever shown here.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public static void disableSplash() {
    }

    /** Returns whether an ad was shown: never here. */
    public static boolean showAd(Context context) {
        return false;
    }

    /** Returns whether an ad was shown on Back: never here. */
    public static boolean onBackPressed(Context context) {
        return false;
    }
}
