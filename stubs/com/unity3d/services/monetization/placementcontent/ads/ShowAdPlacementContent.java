// Stand-in for Unity Monetization, with only the members that Activity2 calls: no placement is ever ready here.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;

import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent {
    public ShowAdPlacementContent() {
        super("SHOW_AD");
    }

    /** There is no ad to show, so the listener is never called. */
    public void show(Activity activity, IShowAdListener listener) {
    }
}
