/* Stand-in for the ad SDK's load/show error (see ATSDK). Not the real SDK. */
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;
    private final String placementId;

    public AdError(String code, String desc, String placementId) {
        this.code = code;
        this.desc = desc;
        this.placementId = placementId;
    }

    public String getDesc() {
        return desc;
    }

    public String getFullErrorInfo() {
        return "code:[" + code + "] desc:[" + desc + "] placementId:[" + placementId + "]";
    }
}
