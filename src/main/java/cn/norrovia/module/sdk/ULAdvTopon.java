/*
 * Sets up the ad SDK module and shared helpers for the ad placement classes. onInitModule
 * registers the show event names, creates the shared AdvClient, reads the app id, key and debug
 * flags from config, and sets a direct-download option on a network adapter by reflection. It then
 * starts the SDK right away, or, for EU traffic with no stored GDPR choice, only after the consent
 * page returns a result or fails to load. The class also hands out wrapping request ids and sends
 * ad results back as an event.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.AdvClient;
import cn.norrovia.base.Logger;
import cn.norrovia.events.EventCenter;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.Preferences;

import com.anythink.core.api.ATGDPRAuthCallback;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.eclipsesource.json.JsonObject;

import bridge.BridgeClient;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Topon
 */
public class ULAdvTopon extends ULAdvBase {
    public final static String CLASS_TAG = ULAdvTopon.class.getSimpleName();
    public static final String ADV_TAG = "ULToponAdv";
    public static final String NATIVE_ADV_TAG = "ULToponNativeAdv";

    /**
     * Static and replaced on every initClient call, so each onInitModule run leaves a fresh client
     * rather than reusing an earlier one.
     */
    public static AdvClient client;

    //0x000001 -> 0xffffff
    public static final AtomicInteger requestIds = new AtomicInteger(1);

    /**
     * Lock-free compare-and-set loop that returns the current id and stores the next one, retrying
     * if another thread changed the value in between. At 0xffffff the stored value wraps to 1, so
     * a call that sees 0xffffff returns it and leaves 1. While only this method updates
     * requestIds, 0 is never handed out.
     */
    public static int nextRequestId() {
        for (; ; ) {
            final int current = requestIds.get();
            int next = current + 1;
            if (next > 0xffffff) next = 1;
            if (requestIds.compareAndSet(current, next)) return current;
        }
    }

    /**
     * A null error gives the fixed fallback text instead of throwing.
     */
    public static String getErrorMessage(AdError adError) {
        return adError != null ? adError.getFullErrorInfo() : "未知错误";
    }

    public static AdvClient getClient() {
        return client;
    }

    /**
     * 初始化
     */
    @Override
    public void onInitModule() {
        Logger.info(CLASS_TAG, "onInitModule!");

        // Show events are registered before the client exists and before the SDK is started.
        registerEvents();

        initClient();

        ATSDK.integrationChecking(ULApplication.getContext());

        Logger.info(CLASS_TAG, "SDK_VERSION:" + ATSDK.getSDKVersionName());
        BridgeClient.getInstance().send(BridgeClient.getInstance().buildMessage(CLASS_TAG, "onInitModule", "SDK_VERSION:" + ATSDK.getSDKVersionName()));

        // Missing keys fall back to empty strings, which are passed to ATSDK.init unchanged.
        String appId = ULTool.getString(ULConfig.getConfig(), "s_sdk_adv_topon_appid", "");
        String appKey = ULTool.getString(ULConfig.getConfig(), "s_sdk_adv_topon_appkey", "");

        boolean debug = ULTool.getBoolean(ULConfig.getConfig(), "debug", false);
        boolean isLogcatOpen = Preferences.getInstance().getBoolean(ULApplication.getContext(), "ul_mc_config", "isLogcatOpen", false);
        // Network logging is on if either the config debug flag or the stored logcat preference is
        // true.
        ATSDK.setNetworkLogDebug(debug || isLogcatOpen);

        String directDownload = ULTool.getConfigString("s_sdk_adv_direct_download", "1");
        try {
            // The adapter is reached by reflection, so a build without that class or method lands
            // in the catch, which only prints the trace and lets init go on.
            Class<?> initManagerClass = Class.forName("com.anythink.network.toutiao.TTATInitManager");
            java.lang.reflect.Method getInstanceMethod = initManagerClass.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            Object initManager = getInstanceMethod.invoke(null);
            // The method is looked up with the wrapper type Boolean, and invoke autoboxes the
            // primitive result of the comparison. The default "1" turns direct download on, and
            // any other value turns it off.
            java.lang.reflect.Method setIsOpenDirectDownloadMethod = initManagerClass.getDeclaredMethod("setIsOpenDirectDownload", Boolean.class);
            setIsOpenDirectDownloadMethod.invoke(initManager, "1".equals(directDownload));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //欧盟流量且尚未设置过GDPR时，先弹出授权页，再初始化
        boolean isGdprSet = Preferences.getInstance().getBoolean(ULApplication.getContext(), "GDPR", "isSet", false);
        // The consent page is used only outside the China SDK build, for EU traffic, when no
        // choice has been stored. Only onAuthResult stores isSet, so after a page load failure the
        // page is shown again on the next launch.
        if (!ATSDK.isCnSDK() && ATSDK.isEUTraffic(ULApplication.getContext()) && !isGdprSet) {
            ATSDK.showGdprAuth(ULApplication.getContext(), new ATGDPRAuthCallback() {
                @Override
                public void onAuthResult(int level) {
                    Logger.info(CLASS_TAG, "onAuthResult:level=" + level);
                    ATSDK.setGDPRUploadDataLevel(ULApplication.getContext(), level);
                    Preferences.getInstance().putBoolean(ULApplication.getContext(), "GDPR", "isSet", true);
                    ATSDK.init(ULApplication.getContext(), appId, appKey);
                    ULAdvTopon.this.setInitialized(true);
                }

                @Override
                public void onPageLoadFail() {
                    Logger.error(CLASS_TAG, "onPageLoadFail");
                    ATSDK.init(ULApplication.getContext(), appId, appKey);
                    ULAdvTopon.this.setInitialized(true);
                }
            });
            // Returning here leaves setInitialized to the callbacks, so the module only counts as
            // initialized once the SDK has actually been started on this path.
            return;
        }

        ATSDK.init(ULApplication.getContext(), appId, appKey);

        setInitialized(true);
    }

    @Override
    public JsonObject callJson(JsonObject data) {
        return null;
    }

    /**
     * 注册广告展示事件
     */
    @Override
    public void registerEvents() {
        registerShowEvent("eventShowTopon",
                "Inter",
                "Video",
                "Banner",
                "NativeEmbed",
                "NativeInter",
                "NativeBanner"
        );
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
     * 通过事件回传广告结果
     *
     * @param data 回传数据
     */
    @Override
    public void postAdvCallback(String data) {
        // Results go out under a different event name from the eventShowTopon prefix used for show
        // requests.
        EventCenter.getInstance().postEvent("eventShowToponAdvCallBack", data);
    }

    //  初始化 adv client
    public final void initClient() {
        client = new AdvClient();
    }
}
