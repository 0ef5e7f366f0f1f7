/*
 * Wraps a reward-video ad shown on the game activity and turns its listener callbacks into
 * BridgeClient event reports and base-class hooks. initAdv must run first, with a game activity
 * present, because preloadAdv and showAdv use the ad object it creates. showAdv either shows a
 * ready ad or starts a load with showOnLoad set. The loaded callback then shows the ad, while a
 * failed load clears the flag and reports both a load failure and a play failure. Each event
 * carries "initAdv" as its second field because the listener is built in that method.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvConstants;
import cn.norrovia.base.adv.ULAdvObjectBase;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import bridge.BridgeClient;

/**
 * Reward video. The ad object and its listener are created once in initAdv, and a load that a show
 * request started shows the ad once it completes.
 */
public class ULAdvToponVideo extends ULAdvObjectBase {

    public static final String TAG = "ULAdvToponVideo";

    /**
     * Null until initAdv runs with a game activity present.
     */
    public ATRewardVideoAd rewardVideoAd;
    /** Set by a show that had to start a load. */
    public boolean showOnLoad;

    public ULAdvToponVideo(final String adId) {
        super(
                adId,
                AdvConstants.AdvType.video.name(),
                String.format("%s%s%s", ULAdvToponVideo.class.getSimpleName(), "_", adId));
        setModuleName("ULToponAdv");
    }

    @Override
    public void initAdv() {
        // This returns before isInitialized is set, so when no game activity exists yet, a later
        // call can retry.
        final Activity activity = NorroViaManager.getGameActivity();

        if (activity == null) return;

        if (!enabled || isInitialized) return;

        isInitialized = true;

        BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(TAG, "initAdv", getAdvKey()));

        // The ad object is bound to the activity present at init time. Later shows pass the
        // current game activity instead.
        rewardVideoAd = new ATRewardVideoAd(activity, getPlacementId());

        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onReward(ATAdInfo atAdInfo) {
                Logger.info(TAG, "onReward");
                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "initAdv", "onReward", getAdvKey()));
                // The reward hook is separate from close, and it runs only when the listener
                // reports a reward.
                onRewarded();
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                Logger.info(TAG, "onRewardedVideoAdPlayStart:" + atAdInfo.getAdsourceId());
                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "initAdv", "onRewardedVideoAdPlayStart", getAdvKey()));

                // The start of playback counts as the ad being shown.
                onAdvShown(null);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                Logger.info(TAG, "onRewardedVideoAdPlayEnd");
                // The end of playback is only logged and reported. No base-class hook runs.
                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "initAdv", "onRewardedVideoAdPlayEnd", getAdvKey()));
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                String errorMsg = ULAdvTopon.getErrorMessage(adError);
                Logger.error(TAG, "onRewardedVideoAdPlayFailed:" + errorMsg);

                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "initAdv", "onRewardedVideoAdPlayFailed", getAdvKey(), errorMsg));

                // A playback failure reaches onPlayFailed only. No load failure is reported, since
                // the ad had loaded.
                onPlayFailed(errorMsg);
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                Logger.info(TAG, "onRewardedVideoAdClosed");
                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "initAdv", "onRewardedVideoAdClosed", getAdvKey()));
                onAdvClosed(null);
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                Logger.info(TAG, "onRewardedVideoAdPlayClicked");
                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "initAdv", "onRewardedVideoAdPlayClicked", getAdvKey()));
                onAdvClicked(null);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Logger.info(TAG, "onRewardedVideoAdLoaded");

                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "initAdv", "onRewardedVideoAdLoaded", getAdvKey()));

                // Load success is reported for preloads and for loads started by a show alike.
                onLoadSuccess();

                // Only a load that showAdv started shows, on the current game activity; a preload
                // only loads.
                if (showOnLoad) {
                    // The flag is cleared before showing, so a second loaded callback does not
                    // show the ad again.
                    showOnLoad = false;
                    rewardVideoAd.show(NorroViaManager.getGameActivity());
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                String errorMsg = ULAdvTopon.getErrorMessage(adError);
                Logger.error(TAG, "onRewardedVideoAdFailed:" + errorMsg);

                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "initAdv", "onRewardedVideoAdFailed", getAdvKey(), errorMsg));

                // The flag is cleared so that a later preload which succeeds does not show the ad.
                showOnLoad = false;
                onLoadFailed(errorMsg);

                // onLoadFailed gets the formatted message, while onPlayFailed gets the raw
                // description from the AdError.
                onPlayFailed(adError.getDesc());
            }
        });

        // The init state is set only after the listener is attached.
        setInitState(1);
    }

    @Override
    public void preloadAdv() {
        // Loads without setting showOnLoad, so a success only leaves the ad ready for a later
        // showAdv.
        rewardVideoAd.load();
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String getModuleClassName() {
        return ULAdvTopon.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject data) {
        // A ready ad shows at once without onLoadStart. Otherwise showOnLoad is set before the
        // load, so the loaded callback can show the ad.
        if (rewardVideoAd.isAdReady()) {
            rewardVideoAd.show(NorroViaManager.getGameActivity());
        } else {
            onLoadStart();
            showOnLoad = true;

            rewardVideoAd.load();
        }
    }

    @Override
    public JsonObject getModuleInfo(JsonObject data) {
        return null;
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeAdv() {

    }

    @Override
    public String onJsonRpcCall(String json) {
        return null;
    }

    @Override
    public String onCallMethod(String methodName) {
        return null;
    }

    @Override
    public void onAdvConfig(JsonValue data) {

    }

}
