/*
 * Reports activation, next-day-open and payment events to an HTTP endpoint, but only when the
 * buy-quantity mode config is 1. The constructor path is fixed: the field initializer builds a
 * BuyQuantityCache with this object as its listener, then initSdk marks key actions. That makes
 * the cache call onActive and possibly onNextDayOpen back into this class, and each of those
 * becomes a reportToNetwork call. EventCenter listeners let other modules push pay results, force
 * reports, show the cached state or clear it. Report results appear as alerts only for debug
 * users.
 */
package buyquantity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import callback.Callbacks;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.Logger;
import cn.norrovia.events.Event;
import cn.norrovia.events.EventCenter;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.utils.DialogHelper;
import cn.norrovia.utils.HttpHelper;
import cn.norrovia.utils.JsonHelper;
import cn.norrovia.utils.ULOAID;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;
import cn.norrovia.utils.Preferences;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 抢量接口
public class BuyQuantityApi implements BuyQuantityListener {
    private static final String LOG_TAG = "ULTaptapBuyQuantityApi";
    // 抢量接口缓存类
    private BuyQuantityCache cache = new BuyQuantityCache(this);
    // 系统类型
    private String os = "0";

    public BuyQuantityApi() {
        // With the mode off, no events are registered and nothing is reported, although the cache
        // has still loaded its record.
        if (isEnabled()) {
            initSdk();
            registerEvents();
        }
    }

    @Override
    public void onRegister() {

    }

    @Override
    public void onKeyActions() {

    }

    @Override
    public void onActive() {
        // Reached when the cache first flips to active; the cache has already saved its record
        // before calling this.
        reportToNetwork(ReportType.ACTIVE, null);
    }

    @Override
    public void onPay() {

    }

    @Override
    public void onNextDayOpen() {
        reportToNetwork(ReportType.NEXT_DAY_OPEN, null);
    }

    private void registerEvents() {
        //监听支付成功
        EventCenter.getInstance().addListener("onTaptapBuyQuantityPaySuccess", -1, new Event.EventListener() {
            @Override
            public void onEvent(Event event) {
                BuyQuantityApi.this.onPaySuccess(event);
            }
        });

        //监听上报激活事件
        EventCenter.getInstance().addListener("eventTaptapBuyQuantityReportActive", -1, new Event.EventListener() {
            @Override
            public void onEvent(Event event) {
                BuyQuantityApi.this.onActive();
            }
        });

        //监听上报次留事件
        EventCenter.getInstance().addListener("eventTaptapBuyQuantityReportNextDayOpen", -1, new Event.EventListener() {
            @Override
            public void onEvent(Event event) {
                BuyQuantityApi.this.onNextDayOpen();
            }
        });

        //监听上报Pay事件
        EventCenter.getInstance().addListener("eventTaptapBuyQuantityReportPay", -1, new Event.EventListener() {
            @Override
            public void onEvent(Event event) {
                // Sends a pay report with price 1 straight to the network; unlike onPaySuccess it
                // skips the active check and does not add to the cached pay total.
                BuyQuantityApi.this.reportPay(1);
            }
        });

        //显示缓存数据
        EventCenter.getInstance().addListener("eventTaptapBuyQuantityShowCacheData", -1, new Event.EventListener() {
            @Override
            public void onEvent(Event event) {
                // Shown whether or not the user is in debug mode, unlike report results.
                JsonObject data = BuyQuantityApi.this.cache.toJson();
                DialogHelper.getInstance().showAlert(NorroVia.getCurrentActivity(), data.toString(), "OK", null);
            }
        });

        //清空缓存记录
        EventCenter.getInstance().addListener("eventTaptapBuyQuantityClearRecord", -1, new Event.EventListener() {
            @Override
            public void onEvent(Event event) {
                // Removes only the saved record; the in-memory values remain, so the next
                // saveRecord writes them back.
                BuyQuantityApi.this.cache.clearRecord();
            }
        });
    }

    //检测用户是否为debug用户
    private boolean isDebugMode() {
        // Either a locally saved flag or the remote config value 1 turns on debug alerts; both are
        // read again on every call.
        boolean isDebugUser = Preferences.getInstance().getBoolean(NorroVia.getApplication(),
                MCULManager.PREFS_NAME, "isBuyQuantityDebug", false);
        return isDebugUser || ULTool.getConfigInt("n_sdk_taptap_buyQuantity_debug_mode", 0) == 1;
    }

    private void initSdk() {
        Logger.info(LOG_TAG, "initSdk");
        // True here only if a saved record already marked the user active in an earlier run.
        if (cache.isActive()) {
            showDialog("已是激活用户", null);
        }
        // keyActions starts false in every new cache, so this always runs setActive(true) and the
        // next-day check. On first run it reports ACTIVE; on a launch more than 24 hours after the
        // saved activeTime it reports NEXT_DAY_OPEN once.
        cache.setKeyActions(true);
    }

    // 监听到支付事件
    private void onPaySuccess(Event event) {
        if (cache.isActive()) {   //未激活时不采集
            Object data = event.data;
            if (data != null && data instanceof JsonObject) {

                // A missing amount counts as 0, which is still added to the total and reported.
                int price = JsonHelper.getInt(((JsonObject) data), "amount", 0);
                Logger.info(LOG_TAG, "onCmdPaySuccess,amount=" + price);

                cache.addPayAmount(price);
                reportPay(price);
            }
        }
    }

    private void reportPay(int price) {
        JsonObject extra = new JsonObject();
        extra.set("price", price);
        reportToNetwork(ReportType.PAY, extra);
    }

    // 上报抢量数据到网络
    private void reportToNetwork(final ReportType type, JsonObject extra) {
        String url = ULTool.getConfigString("s_sdk_taptap_buyQuantity_url",
                "http://report.example/iaaback/android/taptapuploadv2");

        Map<String, String> headParams = new HashMap<>();
        // Tells the server the body is encrypted; it must stay in step with the encryptData call
        // below.
        headParams.put("isEncrypt", "1"); //加密标志

        // 设置请求参数
        JsonObject data = new JsonObject();
        data.set("gameId", ULConfig.getGameId());
        data.set("sdkUserId", ULUserId.get(NorroVia.getApplication()));
        data.set("copChannelId", ULConfig.getCopChannelId());
        data.set("copVersion", ULConfig.getCopVersion());
        data.set("os", os);
        data.set("ua", WebSettings.getDefaultUserAgent(NorroVia.getApplication()));

        String oaid = ULOAID.getOAID();
        // An empty or null OAID is sent as an empty string; a present one goes through
        // ULTool.encodeString first.
        if (TextUtils.isEmpty(oaid)) {
            data.set("oaid", "");
        } else {
            data.set("oaid", ULTool.encodeString(oaid));
        }

        data.set("event_type", type.getValue());
        // Extra keys are set after the base fields, so an extra key with the same name, such as
        // os, replaces the base value.
        if (extra != null) {
            List<String> names = extra.names();
            for (int i = 0; i < names.size(); i++) {
                data.set(names.get(i), extra.get(names.get(i)));
            }
        }
        // The JSON text is turned into encrypted request bytes; the log line below prints it as it
        // was before encryption.
        byte[] bodyData = ULTool.encryptData(data.toString());

        Logger.info(LOG_TAG, "reportToNetwork:url=" + url);
        Logger.info(LOG_TAG, "reportToNetwork:data=" + data);
        HttpHelper.Request request = new HttpHelper.Request(url,
                headParams, bodyData, HttpHelper.Method.POST);
        HttpHelper.request(request, new HttpHelper.Callback.JsonCallback() {
            @Override
            public void onResult(JsonValue jsonValue) {
                Logger.info(LOG_TAG, "onResult:" + jsonValue);
                // Both outcomes only show an alert for debug users. The cache flags were saved
                // before the request, so a failed ACTIVE or NEXT_DAY_OPEN report is not sent again
                // on later launches.
                showDialog("上报结果:type=" + type.getValue() + "," + jsonValue, null);
            }

            @Override
            public void onError(String errMsg) {
                Logger.error(LOG_TAG, "onError:" + errMsg);
                showDialog("上报失败:type=" + type.getValue() + "," + errMsg, null);
            }
        });
    }

    private void showDialog(String msg, Callbacks.Done callback) {
        // Outside debug mode the callback runs at once; in debug mode it runs only after OK is
        // pressed. Every caller here passes null.
        if (!isDebugMode()) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        DialogHelper.getInstance().showAlert(NorroVia.getCurrentActivity(), msg, "OK", new DialogHelper.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    //检测抢量接口是否可用
    private boolean isEnabled() {
        // Read once, in the constructor, whereas the debug flag and the URL are read again at each
        // use.
        return ULTool.getConfigInt("n_sdk_taptap_buyQuantity_mode", 0) == 1;
    }

}
