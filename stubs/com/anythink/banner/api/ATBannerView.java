/*
 * Stand-in for the ad SDK's banner view (see com.anythink.core.api.ATSDK): a load answers on the
 * main looper; a loaded banner is a placeholder child that shows, reports a click when tapped and a
 * close from its close button. No auto refresh. Not the real SDK.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAdView;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String id = placementId;
        ATSDK.answerLoad(id, new ATSDK.LoadAnswer() {
            @Override
            public void onLoaded() {
                removeAllViews();
                addView(new StandInAdView(getContext(), id, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onBannerClicked(new ATAdInfo(id));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onBannerClose(new ATAdInfo(id));
                    }
                }, null));
                if (listener != null) {
                    listener.onBannerLoaded();
                    if (isShown()) listener.onBannerShow(new ATAdInfo(id));
                }
            }

            @Override
            public void onFailed(AdError error) {
                if (listener != null) listener.onBannerFailed(error);
            }
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
