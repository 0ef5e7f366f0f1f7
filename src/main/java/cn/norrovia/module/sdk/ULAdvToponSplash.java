/*
 * Shows a splash ad over the splash activity. showAdv adds a full-screen FrameLayout to that
 * activity, builds an ATSplashAd whose listener sends each callback to BridgeClient and to the
 * base-class hooks, then either shows a ready ad at once or starts a load. The loadTimedOut flag
 * is shared by the timeout and loaded callbacks, so a load that finishes after its timeout is not
 * shown. On timeout or no-ad the container is detached on the main thread, and on dismiss the game
 * is entered after a short delay. initAdv only marks the object initialized, because the ad object
 * is built anew by each showAdv call.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.Logger;
import cn.norrovia.base.adv.AdvConstants;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.launch.ULSplashActivity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import bridge.BridgeClient;

public class ULAdvToponSplash extends ULAdvObjectBase {

    public static final String TAG = "ULAdvToponSplash";

    // Set when loading timed out, so a late load does not show the ad
    public boolean loadTimedOut = false;

    /**
     * Replaced by each showAdv call; onAdLoaded reads this field rather than a local.
     */
    public ATSplashAd splashAd;
    /**
     * Full-screen host for the ad view. showAdv adds it to the splash activity, and
     * removeContainerViews sets it to null once it is detached from its parent.
     */
    public FrameLayout container;

    public ULAdvToponSplash(String adId) {
        // The key joins the simple class name and the id, so an adId of "123" gives
        // "ULAdvToponSplash_123".
        super(adId, AdvConstants.AdvType.splash.name(),
                String.format("%s%s%s", ULAdvToponSplash.class.getSimpleName(), "_", adId));
        setModuleName("ULToponAdv");
    }

    @Override
    public void initAdv() {
        // Disabled or repeated calls return with no change. Nothing is created here, since the
        // splash ad is built per show.
        if (!enabled || isInitialized) return;
        isInitialized = true;
        initState = 1;
    }

    @Override
    public void preloadAdv() {

    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String getModuleClassName() {
        // Reports ULAdvTopon's simple name rather than this class's own, as ULAdvToponVideo also
        // does.
        return ULAdvTopon.class.getSimpleName();
    }

    public final void removeContainerViews() {
        // Posting to the main looper keeps view-tree changes on the UI thread, whatever thread the
        // listener callback that calls this runs on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (container != null) {
                    container.removeAllViews();
                    container.removeAllViewsInLayout();

                    // The field is cleared only when the container still had a parent. An
                    // already-detached container keeps its reference.
                    ViewGroup parent = (ViewGroup) container.getParent();
                    if (parent != null) {
                        parent.removeView(container);
                        container = null;
                    }
                }
            }
        });
    }

    @Override
    public void showAdv(JsonObject data) {

        // The splash activity's static field is the only host. If it is null, the show fails at
        // once without creating a container or an ad.
        final Activity activity = ULSplashActivity.splashActivity;

        if (activity == null) {
            Logger.error(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            onShowFailed(
                    "开屏activity载体已被释放，无法展示开屏广告",
                    "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }

        // A new container is made on every call, which overwrites any earlier container reference.
        container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // addContentView layers the container above the activity's existing content, filling it
        // both ways.
        activity.addContentView(container, params);

        splashAd = new ATSplashAd(activity, getPlacementId(), new ATSplashAdListener() {
            @Override
            public void onAdClick(ATAdInfo atAdInfo) {
                Logger.info(TAG, "onAdClick");
                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "showAdv", "onAdClick", getAdvKey()));
                onAdvClicked(null);
            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                Logger.info(TAG, "onAdDismiss");
                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "showAdv", "onAdDismiss", getAdvKey()));
                onAdvClosed(null);

                // The 500 ms delay comes after onAdvClosed. The isSplashActive check stops a
                // second jump if the splash screen has already gone.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ULSplashActivity.isSplashActive()) {
                            ULSplashActivity.jumpToGame(true);
                        }
                    }
                }, 500);
            }

            @Override
            public void onAdLoadTimeout() {
                Logger.info(TAG, "onAdLoadTimeout");

                // Set before the cleanup and the failure reports, so that a later onAdLoaded for
                // this same load skips the show.
                loadTimedOut = true;

                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "showAdv", "onAdLoadTimeout", getAdvKey()));

                removeContainerViews();

                // Both a load failure and a show failure are reported, because this load was
                // started by a show request.
                onLoadFailed("onAdLoadTimeout");
                notifyShowFailed("onAdLoadTimeout");
            }

            @Override
            public void onAdLoaded(boolean isTimeout) {
                Logger.info(TAG, "onAdLoaded");
                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "showAdv", "onAdLoaded", getAdvKey()));

                // Load success is reported even when the ad will not be shown because of an
                // earlier timeout.
                onLoadSuccess();

                // Example: the timeout fires and sets the flag to true, then onAdLoaded arrives
                // and skips the show; the reset below lets the next load show normally.
                if (!loadTimedOut) {
                    splashAd.show(activity, container);
                }


                loadTimedOut = false;
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
                Logger.info(TAG, "onAdShow");
                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "showAdv", "onAdShow", getAdvKey()));

                // Marks this object as showing, then notifies the base class and the splash
                // activity that an ad appeared.
                setShowing(true);

                onAdvShown(null);

                ULSplashActivity.setAdvShowed(true);
            }

            @Override
            public void onNoAdError(AdError adError) {
                // The error message is built by ULAdvTopon's helper and sent in the event ahead of
                // the ad key.
                String errorMsg = ULAdvTopon.getErrorMessage(adError);
                BridgeClient.getInstance().report(BridgeClient.getInstance().buildEvent(
                        TAG, "showAdv", "onNoAdError", errorMsg, getAdvKey()));

                Logger.error(TAG, "onNoAdError:" + errorMsg);

                removeContainerViews();

                onLoadFailed(errorMsg);
                notifyShowFailed(errorMsg);
            }
        });

        // A ready ad is shown at once without onLoadStart. Otherwise the result of the load comes
        // back through onAdLoaded, onAdLoadTimeout or onNoAdError.
        if (splashAd.isAdReady()) {
            splashAd.show(activity, container);
        } else {
            onLoadStart();
            // A timeout of an earlier load must not hide this one.
            loadTimedOut = false;

            splashAd.loadAd();
        }
    }

    @Override
    public JsonObject getModuleInfo(JsonObject data) {
        return null;
    }

    @Override
    public void onResetAdv() {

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
