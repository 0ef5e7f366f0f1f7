/* Stand-in for the ad SDK's native ad event listener (see com.anythink.core.api.ATSDK). Not the real SDK. */
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public interface ATNativeEventListener {
    void onAdImpressed(ATNativeAdView view, ATAdInfo atAdInfo);

    void onAdClicked(ATNativeAdView view, ATAdInfo atAdInfo);

    void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atAdInfo);
}
