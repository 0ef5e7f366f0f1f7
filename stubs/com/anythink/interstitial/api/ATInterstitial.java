/*
 * Stand-in for the ad SDK's interstitial (see com.anythink.core.api.ATSDK): a load answers on the
 * main looper; a ready ad is shown once as a full-screen placeholder over the activity, tapped for a
 * click, closed by its close button. Not the real SDK.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInFullScreenAd;

public class ATInterstitial extends StandInFullScreenAd {
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded() {
        if (listener != null) listener.onInterstitialAdLoaded();
    }

    @Override
    protected void failed(AdError error) {
        if (listener != null) listener.onInterstitialAdLoadFail(error);
    }

    public void show(Activity activity) {
        final ATAdInfo info = new ATAdInfo(placementId);
        if (showOver(activity, new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdClicked(info);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdClose(info);
            }
        }, null)) {
            listener.onInterstitialAdShow(info);
        }
    }
}
