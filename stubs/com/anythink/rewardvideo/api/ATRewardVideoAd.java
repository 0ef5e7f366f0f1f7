/*
 * Stand-in for the ad SDK's reward video (see com.anythink.core.api.ATSDK): a load answers on the
 * main looper; a ready ad is shown once as a full-screen placeholder whose "ad_reward" button ends
 * the video and rewards, tapped for a click, closed by its close button. Not the real SDK.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAdView;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        ATSDK.answerLoad(placementId, new ATSDK.LoadAnswer() {
            @Override
            public void onLoaded() {
                ready = true;
                if (listener != null) listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onFailed(AdError error) {
                if (listener != null) listener.onRewardedVideoAdFailed(error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        final ATAdInfo info = new ATAdInfo(placementId);
        if (!ready || activity == null) {
            listener.onRewardedVideoAdPlayFailed(new AdError("4002", "ad not ready", placementId), info);
            return;
        }
        ready = false;
        final StandInAdView[] view = new StandInAdView[1];
        final boolean[] ended = new boolean[1];
        view[0] = new StandInAdView(activity, placementId, new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayClicked(info);
            }
        }, new Runnable() {
            @Override
            public void run() {
                view[0].remove();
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
        activity.addContentView(view[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onRewardedVideoAdPlayStart(info);
    }
}
