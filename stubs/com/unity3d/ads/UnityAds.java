// Stand-in for the Unity Ads SDK, with only the members that Activity2 names: no ad runs here.
package com.unity3d.ads;

public class UnityAds {
    public enum FinishState {
    }
}
