// Stand-in for the StartApp SDK, with only the members that Activity2 calls: no ad is ever shown here.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
