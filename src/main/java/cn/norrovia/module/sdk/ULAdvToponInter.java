/*
 * Interstitial placement that wraps one SDK interstitial object per instance. initAdv runs at most
 * once: it creates the object for the current activity, attaches a listener and starts the first
 * load. loadAdv only calls load, and showAdv shows the ad when it is ready, or otherwise reports a
 * show failure and reloads. The listener turns SDK callbacks into base-class events and state.
 * After a close or a video error the state goes back to loaded if another ad is ready, or to
 * failed with a fresh load; a load failure goes through retryLoad. loadAdv and showAdv need
 * initAdv to have created the interstitial first.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvConstants;
import cn.norrovia.base.Logger;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import bridge.BridgeClient;

/**
 * 插屏广告
 */
public class ULAdvToponInter extends ULAdvObjectBase {
    public static final String TAG = ULAdvToponInter.class.getSimpleName();

    /**
     * Stays null until initAdv gets past its guards.
     */
    public ATInterstitial interstitial;

    public ULAdvToponInter(String advId) {
        super(advId, AdvConstants.AdvType.inter.name(),
                String.format("%s%s%s", ULAdvToponInter.class.getSimpleName(), "_", advId)
        );

        setAdvModuleTag(ULAdvTopon.ADV_TAG);

        // Marks this placement as an interstitial, which a banner does not set.
        setPlacementType(AdvConstants.Placement.interstitial.name());
    }

    @Override
    public void initAdv() {
        final Activity activity = NorroViaManager.getActivity();
        // Returning before initialized is set lets a later call retry once an activity exists and
        // the placement is enabled.
        if (activity == null) {
            return;
        }

        if (!enabled) {
            return;
        }

        if (initialized) {
            return;
        }

        initialized = true;

        BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", getPlacementId()));

        // Bound to the activity that exists at init time.
        interstitial = new ATInterstitial(activity, getPlacementId());
        //set up the listener of ad
        interstitial.setAdListener(new ATInterstitialListener() {
            //the Callback of ad showing
            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                Logger.info(TAG, "onInterstitialAdShow");
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onInterstitialAdShow", getPlacementId()));
                onAdvShown(null);
            }

            //the Callback of the off of ad
            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                Logger.info(TAG, "onInterstitialAdClose");
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onInterstitialAdClose", getPlacementId()));
                onAdvClosed(null);

                //reload unless another ad is already ready
                if (interstitial.isAdReady()) {
                    setAdvState(STATE_LOADED);
                } else {
                    setAdvState(STATE_FAILED);
                    startLoad();
                }
            }

            //the failing of Video Ad
            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                final String errorMessage = ULAdvTopon.getErrorMessage(adError);
                Logger.error(TAG, "onInterstitialAdVideoError:" + errorMessage);
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onInterstitialAdVideoError", getPlacementId(), errorMessage));
                onAdvShowFailed(errorMessage);

                // Same recovery as after a close: keep the loaded state if another ad is ready,
                // otherwise mark failed and load again.
                if (interstitial.isAdReady()) {
                    setAdvState(STATE_LOADED);
                } else {
                    setAdvState(STATE_FAILED);
                    startLoad();
                }
            }

            //the Callback of being clicked
            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                Logger.info(TAG, "onInterstitialAdClicked");
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onInterstitialAdClicked", getPlacementId()));
                onAdvClicked(null);
            }

            //the end of video playback
            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                Logger.info(TAG, "onInterstitialAdVideoEnd");
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onInterstitialAdVideoEnd", getPlacementId()));
            }

            //loading failure
            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                final String errorMessage = ULAdvTopon.getErrorMessage(adError);
                Logger.error(TAG, "onInterstitialAdLoadFail:" + errorMessage);
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onInterstitialAdLoadFail", getPlacementId(), errorMessage));

                // The failed state is set before the failure is reported, and retryLoad is used
                // here rather than startLoad.
                setAdvState(STATE_FAILED);

                onAdvLoadFailed(errorMessage);

                retryLoad();

            }

            //the Callback of successful loading
            @Override
            public void onInterstitialAdLoaded() {
                Logger.info(TAG, "onInterstitialAdLoaded");
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onInterstitialAdLoaded", getPlacementId()));
                // The state is set before onAdvLoaded, the reverse of the banner's order.
                setAdvState(STATE_LOADED);

                onAdvLoaded();

            }

            //the start of video playback
            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                Logger.info(TAG, "onInterstitialAdVideoStart");
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onInterstitialAdVideoStart", getPlacementId()));
            }
        });
        startLoad();
    }

    @Override
    public void loadAdv() {
        //start to load the ad
        interstitial.load();
    }

    @Override
    public void showAdv(JsonObject data) {
        BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "showAdv", getPlacementId()));
        //show the ad only if it has been loaded

        if (interstitial.isAdReady()) {
            // The ad is shown on the activity current at show time, which can differ from the one
            // used at creation.
            interstitial.show(NorroViaManager.getActivity());
        } else {
            Logger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            // A show request while nothing is ready is reported as a show failure and triggers a
            // new load, so a later request can succeed.
            setShowing(false);
            onAdvShowFailed("adv not ready");
            startLoad();
        }
    }

    @Override
    public JsonObject callJson(JsonObject data) {
        return null;
    }

    @Override
    public String callSync(String data) {
        return null;
    }

    @Override
    public String callAsync(String data) {
        return null;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Does nothing; closing is reported only through onInterstitialAdClose.
     */
    @Override
    public void closeAdv(JsonValue data) {
    }

    @Override
    public String getModuleName() {
        return ULAdvTopon.class.getSimpleName();
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void resetAdv() {

    }
}
