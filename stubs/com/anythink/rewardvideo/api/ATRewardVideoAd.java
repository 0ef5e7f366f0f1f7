/*
 * Stand-in for the ad SDK's reward video (see com.anythink.core.api.ATSDK): a load answers on the
 * main looper; a ready ad is shown once as a full-screen placeholder whose "ad_reward" button ends
 * the video and rewards, tapped for a click, closed by its close button. Not the real SDK.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInFullScreenAd;

public class ATRewardVideoAd extends StandInFullScreenAd {
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded() {
        if (listener != null) listener.onRewardedVideoAdLoaded();
    }

    @Override
    protected void failed(AdError error) {
        if (listener != null) listener.onRewardedVideoAdFailed(error);
    }

    public void show(Activity activity) {
        final ATAdInfo info = new ATAdInfo(placementId);
        final boolean[] ended = new boolean[1];
        boolean shown = showOver(activity, new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayClicked(info);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdClosed(info);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (ended[0]) return;
                ended[0] = true;
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
            }
        });
        if (shown) {
            listener.onRewardedVideoAdPlayStart(info);
        } else {
            listener.onRewardedVideoAdPlayFailed(new AdError("4002", "ad not ready", placementId), info);
        }
    }
}
