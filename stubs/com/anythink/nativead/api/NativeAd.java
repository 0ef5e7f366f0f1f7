/*
 * Stand-in for the ad SDK's loaded native ad (see com.anythink.core.api.ATSDK): rendered as a
 * placeholder inside the given frame, tapped for a click, its close button reports a close.
 * Not the real SDK.
 */
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandInAdView;

public class NativeAd {
    private final String placementId;
    private ATNativeEventListener listener;

    NativeAd(String placementId) {
        this.placementId = placementId;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.listener = listener;
    }

    public void renderAdContainer(final ATNativeAdView adView) {
        final ATAdInfo info = new ATAdInfo(placementId);
        adView.removeAllViews();
        adView.addView(new StandInAdView(adView.getContext(), placementId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdClicked(adView, info);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdCloseButtonClick(adView, info);
            }
        }, null));
        if (listener != null) listener.onAdImpressed(adView, info);
    }

    public void destroy() {
        listener = null;
    }
}
