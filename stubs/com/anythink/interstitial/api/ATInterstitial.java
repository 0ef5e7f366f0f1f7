/*
 * Stand-in for the ad SDK's interstitial (see com.anythink.core.api.ATSDK): a load answers on the
 * main looper; a ready ad is shown once as a full-screen placeholder over the activity, tapped for a
 * click, closed by its close button. Not the real SDK.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAdView;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        ATSDK.answerLoad(placementId, new ATSDK.LoadAnswer() {
            @Override
            public void onLoaded() {
                ready = true;
                if (listener != null) listener.onInterstitialAdLoaded();
            }

            @Override
            public void onFailed(AdError error) {
                if (listener != null) listener.onInterstitialAdLoadFail(error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready || activity == null) {
            return;
        }
        ready = false;
        final ATAdInfo info = new ATAdInfo(placementId);
        final StandInAdView[] view = new StandInAdView[1];
        view[0] = new StandInAdView(activity, placementId, new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdClicked(info);
            }
        }, new Runnable() {
            @Override
            public void run() {
                view[0].remove();
                listener.onInterstitialAdClose(info);
            }
        }, null);
        activity.addContentView(view[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onInterstitialAdShow(info);
    }
}
