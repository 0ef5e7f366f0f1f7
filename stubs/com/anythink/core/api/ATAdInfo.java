/* Stand-in for the ad SDK's info on a shown ad (see ATSDK). Not the real SDK. */
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdsourceId() {
        return "stand-in:" + placementId;
    }
}
