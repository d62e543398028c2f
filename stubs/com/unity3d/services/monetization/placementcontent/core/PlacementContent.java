// Stand-in for Unity Monetization, with only the members that Activity2 calls: no placement is ever ready here.
package com.unity3d.services.monetization.placementcontent.core;

public class PlacementContent {
    private final String type;

    public PlacementContent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
