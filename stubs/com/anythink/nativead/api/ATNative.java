/*
 * Stand-in for the ad SDK's native ad loader (see com.anythink.core.api.ATSDK): a request answers
 * on the main looper; a loaded ad is handed out once by getNativeAd. Not the real SDK.
 */
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd loaded;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void makeAdRequest() {
        ATSDK.answerLoad(placementId, new ATSDK.LoadAnswer() {
            @Override
            public void onLoaded() {
                loaded = new NativeAd(placementId);
                listener.onNativeAdLoaded();
            }

            @Override
            public void onFailed(AdError error) {
                listener.onNativeAdLoadFail(error);
            }
        });
    }

    public NativeAd getNativeAd() {
        NativeAd ad = loaded;
        loaded = null;
        return ad;
    }
}
