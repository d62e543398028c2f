// Stand-in for Unity Monetization, with only the members that Activity2 calls: no placement is ever ready here.
package com.unity3d.services.monetization.placementcontent.ads;

import com.unity3d.ads.UnityAds;

public interface IShowAdListener {
    void onAdStarted(String placementId);

    void onAdFinished(String placementId, UnityAds.FinishState state);
}
