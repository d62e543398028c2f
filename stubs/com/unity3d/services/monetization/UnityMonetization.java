// Stand-in for Unity Monetization, with only the members that Activity2 calls: no placement is ever ready here.
package com.unity3d.services.monetization;

import android.app.Activity;

import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class UnityMonetization {
    public static void initialize(Activity activity, String gameId, Object listener, boolean testMode) {
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    /** No placement has content. */
    public static PlacementContent getPlacementContent(String placementId) {
        return null;
    }
}
