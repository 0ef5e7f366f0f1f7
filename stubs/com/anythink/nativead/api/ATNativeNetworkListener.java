/* Stand-in for the ad SDK's native load listener (see com.anythink.core.api.ATSDK). Not the real SDK. */
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
