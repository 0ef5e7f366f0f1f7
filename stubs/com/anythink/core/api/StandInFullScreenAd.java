/*
 * Stand-in ad SDK (see ATSDK): what the full-screen ads (interstitial, reward video) share. A load
 * answers on the main looper; a ready ad is shown once as a StandInAdView over the whole activity.
 * Not the real SDK.
 */
package com.anythink.core.api;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class StandInFullScreenAd {
    protected final String placementId;
    private boolean ready;

    protected StandInFullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    public void load() {
        ATSDK.answerLoad(placementId, new ATSDK.LoadAnswer() {
            @Override
            public void onLoaded() {
                ready = true;
                loaded();
            }

            @Override
            public void onFailed(AdError error) {
                failed(error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    protected abstract void loaded();

    protected abstract void failed(AdError error);

    /** Shows the ready ad over the activity (once); false when it is not ready. */
    protected boolean showOver(Activity activity, Runnable onClick, Runnable onClose, Runnable onReward) {
        if (!ready || activity == null) {
            return false;
        }
        ready = false;
        activity.addContentView(new StandInAdView(activity, placementId, onClick, onClose, onReward),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }
}
