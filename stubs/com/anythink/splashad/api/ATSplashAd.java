/*
 * Stand-in for the ad SDK's splash (see com.anythink.core.api.ATSDK): a load answers on the main
 * looper, or times out after FETCH_TIMEOUT ms when no answer came; a ready ad is shown once as a
 * placeholder in the given container, tapped for a click, dismissed by its close (skip) button.
 * Not the real SDK.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAdView;

public class ATSplashAd {
    private static final int FETCH_TIMEOUT = 5000;

    private final String placementId;
    private final ATSplashAdListener listener;
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        // [0] answered, [1] timed out: per load, so an old timer never touches a newer load
        final boolean[] state = new boolean[2];
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!state[0]) {
                    state[1] = true;
                    listener.onAdLoadTimeout();
                }
            }
        }, FETCH_TIMEOUT);
        ATSDK.answerLoad(placementId, new ATSDK.LoadAnswer() {
            @Override
            public void onLoaded() {
                state[0] = true;
                ready = true;
                listener.onAdLoaded(state[1]);
            }

            @Override
            public void onFailed(AdError error) {
                state[0] = true;
                listener.onNoAdError(error);
            }
        });
    }

    public void show(Activity activity, final ViewGroup container) {
        if (!ready || container == null) {
            return;
        }
        ready = false;
        final ATAdInfo info = new ATAdInfo(placementId);
        container.addView(new StandInAdView(activity, placementId, new Runnable() {
            @Override
            public void run() {
                listener.onAdClick(info);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdDismiss(info, new ATSplashAdExtraInfo());
            }
        }, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow(info);
    }
}
