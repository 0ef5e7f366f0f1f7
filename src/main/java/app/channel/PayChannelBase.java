/*
 * Base for payment channels that rely on a login channel. The constructor runs init and
 * registerListeners, which registers a PayMethod with OnlineGameManager that sends pay requests to
 * doPay and order queries to queryOrder. Before anything runs, pay checks the isPayEnabled config,
 * the paying flag and the order id. It then logs in through loginChannel if needed and runs the
 * subclass's doPayAfterLogin on the main thread. The subclass reports outcomes through
 * onPaySuccess, onPayFailure or onPayError, which clear paying and forward to the stored
 * payCallback.
 */
package app.channel;

import android.app.Activity;
import android.text.TextUtils;

import cn.norrovia.base.Logger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.HttpClient;
import cn.norrovia.utils.JsonUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

import online.OnlineGameManager;
import online.OrderInfo;
import online.PayCallback;
import online.OrderQueryCallback;
import online.Order;
import online.PayMethod;
import online.PayRequest;

/**
 * 支付渠道基础类，子类需实现init方法和doPayAfterLogin方法。
 */
public abstract class PayChannelBase extends ChannelBase {
    /**
     * pay uses it to check isLoggedIn and to run login before paying.
     */
    public LoginChannelBase loginChannel;

    public boolean paying;

    /**
     * Holds the callback of the latest pay call that passed its checks. Each such call overwrites
     * it, and the onPay methods report to it.
     */
    public PayCallback payCallback;
    public String appSecret, productId, channel;
    public int payType;

    /**
     * @param activity     渠道需要的activity
     * @param loginChannel 依赖的登录渠道类
     * @param channel      渠道名称
     */
    public PayChannelBase(Activity activity, LoginChannelBase loginChannel, String channel, String appSecret,
                          String productId, int payType) {
        // As in LoginChannelBase, init and registerListeners run before the subclass constructor
        // body.
        super(activity);
        this.loginChannel = loginChannel;
        this.channel = channel;
        this.appSecret = appSecret;
        this.productId = productId;
        this.payType = payType;
        init();
        registerListeners();
    }

    @Override
    public void registerListeners() {
        // channel is passed as both the first and the third PayMethod argument, and productId and
        // payType come from the constructor.
        OnlineGameManager.addPayMethod(new PayMethod(channel, appSecret, channel, productId, payType) {
            @Override
            public void onPay(PayRequest request, PayCallback callback) {
                doPay(request, callback);
            }

            @Override
            public void onQueryOrder(String orderId, OrderQueryCallback callback) {
                // An empty platform order id is passed, so the orderId inside queryData is empty.
                queryOrder(orderId, "", callback);
            }
        });
    }

    /**
     * 支付成功
     */
    public void onPaySuccess(Order order) {
        // Cleared before notifying so the callback can start another payment.
        paying = false;
        if (payCallback != null)
            payCallback.onSuccess(order);
    }

    /**
     * 支付出现错误
     */
    public void onPayFailure(Order order, String message) {
        paying = false;
        if (payCallback != null)
            payCallback.onFailure(order, message);
    }

    /**
     * 支付接口出现错误
     */
    public void onPayError(Order order, String message) {
        // The message is copied onto the order only when a callback exists, because onError
        // receives only the order.
        paying = false;
        if (payCallback != null) {
            order.setMessage(message);
            payCallback.onError(order);
        }
    }

    /**
     * Unpacks the PayRequest and checks isPayEnabled, defaulting to false, before delegating to
     * pay, which checks it again. The Order built here has an empty platform id, while pay uses
     * null.
     */
    public final void doPay(PayRequest request, final PayCallback callback) {
        final String sdkOrderId = request.getSdkOrderId();
        final OrderInfo orderInfo = request.getOrderInfo();
        final String extra = request.getExtra();
        boolean payEnabled = JsonUtil.getBoolean(NorroViaManager.sdkConfig, "isPayEnabled", false);
        final Order order = new Order(sdkOrderId, "", orderInfo.getProductId(), orderInfo.getProductName(), orderInfo.getFee());
        if (!payEnabled) {
            Logger.warn(this.getClass().getName(),
                    "parent.doOnlinePayWrapper:支付功能不支持或未开启");
            if (callback != null)
                callback.onFailure(order, "支付功能不支持或未开启");
        } else {
            pay(sdkOrderId, orderInfo, extra, callback);
        }
    }

    /**
     * Starts the real channel payment on the main thread. The caller hears back only through
     * onPaySuccess, onPayFailure or onPayError.
     */
    public abstract void doPayAfterLogin(String sdkOrderId, OrderInfo orderInfo, String extraData, Order order);

    public void pay(final String sdkOrderId, final OrderInfo orderInfo, final String extra,
                    final PayCallback callback) {
        // A null callback is only logged, because every outcome below is reported through it.
        if (callback == null) {
            Logger.error(this.getClass().getName(), "支付回调不能为null");
            return;
        }
        final Order order = new Order(sdkOrderId, null, orderInfo.getProductId(), orderInfo.getProductName(), orderInfo.getFee());
        if (!JsonUtil.getBoolean(NorroViaManager.sdkConfig, "isPayEnabled", false)) {
            callback.onFailure(order, "支付功能不支持或未开启");
            return;
        }
        // Rejects a new payment while paying is true; the onPay result methods reset the flag.
        if (paying) {
            callback.onFailure(order, "支付中，请勿重复发起支付");
            return;
        }
        // An empty sdkOrderId fails with an empty message before payCallback is replaced.
        if (TextUtils.isEmpty(sdkOrderId)) {
            callback.onFailure(order, "");
        } else {
            // Stored before any login so the onPay methods can reach this caller once
            // doPayAfterLogin reports.
            payCallback = callback;
            // 未登录时需先登录
            if (!loginChannel.isLoggedIn()) {
                Logger.info(this.getClass().getName(), "");
                // Not logged in: on success PayLoginCallback continues through PayAfterLoginTask,
                // and on failure it fails this order with the login message.
                loginChannel.login(activity, new PayLoginCallback(this, sdkOrderId, orderInfo, extra, order, callback));
            } else {
                // Already logged in: this path also goes through the main thread, matching the
                // login path.
                NorroVia.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        doPayAfterLogin(sdkOrderId, orderInfo, extra, order);
                    }
                });
            }

        }
    }

    /**
     * 查询订单
     */
    public void queryOrder(String sdkOrderId, String orderIdPlatform, final OrderQueryCallback callback) {
        // A missing sdkOrderId reports -1 with an empty message and does not call the server.
        if (TextUtils.isEmpty(sdkOrderId)) {
            if (callback != null)
                callback.onResult(-1, "");
        } else {
            // The platform order id is nested as a JSON string in queryData. The whole body is
            // encrypted with ULTool.encrypt and posted as octet-stream with the isEncrypt header
            // set to 1.
            JsonObject queryData = new JsonObject();
            queryData.set("orderId", orderIdPlatform);
            final JsonObject data = new JsonObject();
            data.set("channel", channel);
            data.set("gameId", ULConfig.getGameId());
            data.set("sdkOrderId", sdkOrderId);
            data.set("queryData", queryData.toString());
            byte[] postData = ULTool.encrypt(data.toString());
            String url = ULConfig.getServerUrl() + OnlineGameManager.getServerPath("/orderquery");
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/octet-stream;charset=utf-8");
            headers.put("isEncrypt", "1");
            HttpClient.Request req = new HttpClient.Request(url, headers, postData, HttpClient.Method.POST);
            HttpClient.send(req, new HttpClient.Listener.JsonListener() {
                @Override
                public void onResult(JsonValue json) {
                    Logger.info(this.getClass().getName(),
                            "parent.doQueryOrder.doRequest.onResult:" + JsonUtil.toJsonString(json, ""));
                    JsonObject msg = JsonUtil.toJsonObject(json, null);
                    // Mapping: code 1 with orderStatus 1 gives 1, and code 1 with any other status
                    // gives 0. Code -1 gives -2. Any other code, or a code absent and read as 0,
                    // gives -1. For example, code 1 with orderStatus 2 reports 0.
                    int code = JsonUtil.getInt(msg, "code", 0);
                    if (code == 1) {
                        JsonObject orderInfo = JsonUtil.getJsonObject(msg, "orderInfo", null);
                        int orderStatus = JsonUtil.getInt(orderInfo, "orderStatus", 0);
                        if (orderStatus == 1) {
                            if (callback != null)
                                callback.onResult(1, JsonUtil.toJsonString(json, ""));
                        } else {
                            if (callback != null)
                                callback.onResult(0, JsonUtil.toJsonString(json, ""));
                        }
                    } else if (code == -1) {
                        if (callback != null)
                            callback.onResult(-2, JsonUtil.toJsonString(json, ""));
                    } else {
                        if (callback != null)
                            callback.onResult(-1, JsonUtil.toJsonString(json, ""));
                    }
                }

                @Override
                public void onError(String error) {
                    // Transport errors also report -1, with the error text in place of the
                    // response body.
                    if (callback != null)
                        callback.onResult(-1, error);
                }
            });

        }
    }

    public boolean isPaying() {
        return paying;
    }

}
