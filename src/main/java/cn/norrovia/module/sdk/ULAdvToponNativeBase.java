/*
 * Each object owns one native ad slot. initAdv creates, once, a hidden full-screen container over
 * the activity and the Topon loader whose callbacks drive the load state. showAdv takes the ad
 * loaded last, renders it into a fresh view in the container and starts the next load. A click on
 * the ad's close button goes through closeAdv. closeAdv and onDestroy both use removeAd to clear
 * the views and destroy the shown ad.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvConstants;
import cn.norrovia.base.adv.ULAdvObjectBase;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import bridge.BridgeClient;

/**
 * Topon 原生广告: a native ad of the type given (banner at the bottom centre, the others in the
 * centre), rendered in its own container over the game. A show takes the loaded ad and loads the
 * next one; failed loads are retried.
 */
public class ULAdvToponNativeBase extends ULAdvObjectBase {
    public static final String TAG = "ULAdvToponNativeBase";

    /**
     * Set only in initAdv; loadAdv and showAdv need it.
     */
    public ATNative atNative;
    /**
     * The ad on screen, or null when none is shown.
     */
    public NativeAd nativeAd;
    /**
     * Fills the whole content area and is GONE whenever no ad is shown.
     */
    public FrameLayout container;

    public ULAdvToponNativeBase(String advId, String advType, String advKey) {
        super(advId, advType, advKey);
        setAdvModuleTag(ULAdvTopon.NATIVE_ADV_TAG);
    }

    @Override
    public void initAdv() {
        final Activity activity = NorroViaManager.getActivity();
        // Runs once per object: with no activity, when disabled, or when already done, it returns
        // without touching the views.
        if (activity == null || !enabled || initialized) {
            return;
        }
        // Set before the work below, so a second call cannot add a second container or loader.
        initialized = true;

        BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", getAdvKey()));

        container = new FrameLayout(activity);
        container.setVisibility(View.GONE);
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        atNative = new ATNative(activity, getPlacementId(), new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Logger.info(TAG, "onNativeAdLoaded");
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onNativeAdLoaded", getAdvKey()));
                // The state is set before onAdvLoaded so that code it reaches sees the ad as
                // loaded.
                setAdvState(STATE_LOADED);
                onAdvLoaded();
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                final String errorMessage = ULAdvTopon.getErrorMessage(adError);
                Logger.error(TAG, "onNativeAdLoadFail:" + errorMessage);
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onNativeAdLoadFail", getAdvKey(), errorMessage));
                // A failed load marks the state failed, reports the error, then calls retryLoad.
                setAdvState(STATE_FAILED);
                onAdvLoadFailed(errorMessage);
                retryLoad();
            }
        });
        startLoad();
    }

    @Override
    public void loadAdv() {
        // Throws if initAdv has not created atNative yet.
        atNative.makeAdRequest();
    }

    @Override
    public void showAdv(JsonObject data) {
        BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "showAdv", getAdvKey()));
        // Null means no ad has finished loading; the show is reported as failed and another load
        // is started.
        NativeAd ad = atNative.getNativeAd();
        if (ad == null) {
            Logger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            onAdvShowFailed("adv not ready");
            startLoad();
            return;
        }
        // Clears the previous ad's views and destroys it before the new one takes its place.
        removeAd();
        nativeAd = ad;
        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo atAdInfo) {
                Logger.info(TAG, "onAdImpressed");
                onAdvShown(null);
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo atAdInfo) {
                Logger.info(TAG, "onAdClicked");
                onAdvClicked(null);
            }

            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atAdInfo) {
                Logger.info(TAG, "onAdCloseButtonClick");
                // The close button goes through closeAdv with no data, the same path as a close
                // asked for from outside.
                closeAdv(null);
            }
        });
        ATNativeAdView adView = new ATNativeAdView(container.getContext());
        // advType is compared with the enum name: "banner" sits at the bottom centre, any other
        // type in the centre.
        int gravity = AdvConstants.AdvType.banner.name().equals(advType)
                ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
        container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        container.setVisibility(View.VISIBLE);
        // Keeps the container above views added to the activity after initAdv.
        container.bringToFront();
        nativeAd.renderAdContainer(adView);
        // Starts the next load right after the show, so the ad for the next show is on its way.
        startLoad();
    }

    @Override
    public void closeAdv(JsonValue data) {
        BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "closeAdv", getAdvKey()));
        removeAd();
        onAdvClosed(null);
        AdvConstants.sendResult(data, 1, "关闭广告");
    }

    @Override
    public void onDestroy() {
        // Hides the container and destroys any shown ad; the loader itself is left as is.
        removeAd();
    }

    @Override
    public String getModuleName() {
        return ULAdvTopon.class.getSimpleName();
    }

    //隐藏容器并释放展示中的广告
    public final void removeAd() {
        // Both fields are checked for null, so this works before initAdv and again after a first
        // call.
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
