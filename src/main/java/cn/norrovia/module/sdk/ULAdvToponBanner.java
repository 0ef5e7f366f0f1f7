/*
 * Banner placement that loads a banner view into a bottom-centred container, which sits in a
 * full-screen RelativeLayout laid over the activity content. initAdv runs at most once per
 * instance: it builds or reuses the overlay, adds this instance's container, creates the listener
 * and calls startLoad, which leads to loadAdv attaching the view and loading it. initAdv must come
 * first, since loadAdv uses the container and listener it creates. A loaded banner stays hidden
 * until showAdv makes its container visible. closeAdv hides the container, while a close reported
 * by the SDK clears it and starts a new load.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvConstants;
import cn.norrovia.base.Logger;
import cn.norrovia.utils.ULTool;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import bridge.BridgeClient;

/**
 * Topon banner广告
 */
public class ULAdvToponBanner extends ULAdvObjectBase {
    public static final String TAG = ULAdvToponBanner.class.getSimpleName();

    /**
     * Shared by every banner instance. It is created and added to the activity by the first banner
     * to initialize on that activity, and each instance adds its own container to it.
     */
    public static RelativeLayout rootLayout;
    /**
     * One container per instance, created in addContainer and attached to the shared rootLayout.
     */
    public FrameLayout container;
    /**
     * Created on the first loadAdv and reused by every later load.
     */
    public ATBannerView bannerView;
    public ATBannerListener bannerListener;

    public ULAdvToponBanner(String advId) {
        // The ad name has the form class name, underscore, advId; for example, advId "b1" gives
        // "ULAdvToponBanner_b1".
        super(advId, AdvConstants.AdvType.banner.name(),
                String.format("%s%s%s", ULAdvToponBanner.class.getSimpleName(), "_", advId)
        );

        setAdvModuleTag(ULAdvTopon.ADV_TAG);
    }

    @Override
    public void initAdv() {
        final Activity activity = NorroViaManager.getActivity();
        // A missing activity or a disabled placement returns before initialized is set, so a later
        // call can still set the banner up.
        if (activity == null) {
            return;
        }

        if (!enabled) {
            return;
        }

        if (initialized) {
            return;
        }

        // Set before any setup work, so repeated or re-entrant calls return at the check above.
        initialized = true;

        BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", getPlacementId()));

        // The overlay is rebuilt when none exists or when it belongs to another activity;
        // otherwise banners on the same activity share it.
        if (rootLayout == null || rootLayout.getContext() != activity) {
            rootLayout = new RelativeLayout(activity);
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(rootLayout, layoutParams);
        }
        addContainer(NorroViaManager.getActivity());

        bannerListener = new ATBannerListener() {

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                final String errorMessage = ULAdvTopon.getErrorMessage(adError);
                Logger.error(TAG, "onBannerAutoRefreshFail:" + errorMessage);
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onBannerAutoRefreshFail", getPlacementId(), errorMessage));
                ULAdvToponBanner.this.lastError = errorMessage;
                // An auto-refresh failure is reported as an error but starts no reload, unlike
                // onBannerFailed.
                ULAdvToponBanner.this.onAdvError("onBannerAutoRefreshFail:" + errorMessage);
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
                Logger.info(TAG, "onBannerAutoRefreshed");
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onBannerAutoRefreshed", getPlacementId()));
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                Logger.info(TAG, "onBannerClicked");
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onBannerClicked", getPlacementId()));
                ULAdvToponBanner.this.onAdvClicked(null);
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                Logger.info(TAG, "onBannerClose");
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onBannerClose", getPlacementId()));
                // After a close the views are cleared on the UI thread and a new load is started,
                // so the placement keeps an ad ready.
                ULAdvToponBanner.this.onAdvClosed(null);
                removeViewsOnUi();
                startLoad();
            }

            @Override
            public void onBannerFailed(AdError adError) {
                final String errorMessage = ULAdvTopon.getErrorMessage(adError);
                Logger.error(TAG, "onBannerFailed:" + errorMessage);
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onBannerFailed", getPlacementId(), errorMessage));

                ULAdvToponBanner.this.setShowing(false);

                ULAdvToponBanner.this.onAdvLoadFailed(errorMessage);

                // The retry happens after the failure has been reported.
                retryLoad();
            }

            @Override
            public void onBannerLoaded() {
                Logger.info(TAG, "onBannerLoaded");
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onBannerLoaded", getPlacementId()));

                ULAdvToponBanner.this.onAdvLoaded();

                // The loaded state is set after onAdvLoaded has been called.
                ULAdvToponBanner.this.setAdvState(STATE_LOADED);

                //加载完成后先隐藏容器，展示时再显示
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                Logger.info(TAG, "onBannerShow");
                BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "initAdv", "onBannerShow", getPlacementId()));
            }
        };

        startLoad();
    }

    @Override
    public void loadAdv() {
        // Lazily created with the current activity; a later reload keeps the same view even if the
        // activity has changed.
        if (bannerView == null) {
            bannerView = new ATBannerView(NorroViaManager.getActivity());
        }
        bannerView.setPlacementId(getPlacementId());

        bannerView.setBannerAdListener(bannerListener);

        float density = NorroViaManager.getActivity().getResources().getDisplayMetrics().density;
        // Height is fixed at 60dp converted to pixels; for example, density 3.0 gives 180 px.
        int minHeight = (int) (60 * density);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, minHeight);
        // In landscape the width is the screen height in dp times the density; for example, 360dp
        // at density 3.0 gives 1080 px. In portrait the width wraps the banner content.
        if (ULTool.isLandscape(NorroViaManager.getActivity())) {
            int screenHeightDp = ULTool.getScreenHeightDp(NorroViaManager.getActivity());
            int minWidth = (int) (density * screenHeightDp);
            layoutParams = new FrameLayout.LayoutParams(minWidth, minHeight);
        }

        // Relies on initAdv having created the container before the first startLoad. A retry
        // reuses the view still in the container, so it is taken out first.
        container.removeView(bannerView);
        container.addView(bannerView, layoutParams);

        bannerView.loadAd();
    }

    @Override
    public void showAdv(JsonObject data) {
        BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "showAdv", getPlacementId()));
        // Shows the container without checking the ad state, so calling it before a load completes
        // only makes an empty container visible.
        showContainer();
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
        //清空容器中所有View
        removeViewsOnUi();
        // The view exists only after loadAdv has run, so it may be null here.
        if (bannerView != null) {
            //释放广告资源
            bannerView.destroy();
        }
    }

    @Override
    public void closeAdv(JsonValue data) {
        BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(TAG, "closeAdv", getPlacementId()));
        hideContainer();
        onAdvClosed(null);
        // Reports result code 1 with a close message to the caller who sent data.
        AdvConstants.sendResult(data, 1, "关闭广告");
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

    //在屏幕底部居中添加广告容器
    public final void addContainer(Context context) {
        // Starts visible; onBannerLoaded hides it until showAdv is called.
        container = new FrameLayout(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.setVisibility(View.VISIBLE);
        // rootLayout must already be set, which initAdv ensures before it calls this method.
        rootLayout.addView(container, layoutParams);
    }

    //隐藏广告容器
    public final void hideContainer() {
        setShowing(false);
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    //在UI线程清空广告容器
    public final void removeViewsOnUi() {
        // The clearing is posted to the UI thread, so it happens after this method returns rather
        // than immediately.
        NorroViaManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (container != null) {
                    container.removeAllViews();
                    container.removeAllViewsInLayout();
                }
            }
        });
    }

    //将广告图层置顶并显示广告容器
    public final void showContainer() {
        // Brings the shared overlay in front of any content added to the activity after it was
        // created.
        rootLayout.bringToFront();
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        setShowing(true);
        onAdvShown(null);
    }
}
