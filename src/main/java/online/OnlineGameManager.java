/*
 * Holds the SDK's online-game state in static fields and drives login, game-server login,
 * billing-point loading, pre-orders, payment, order queries, cv status and game notices against
 * the SDK server. Games register LoginMethod and PayMethod entries first. Login picks a method by
 * name, while payment, pre-order, pay info and order query pick one by the logged-in user's
 * channel. Payment refuses to run until a user is set and payConfig has been loaded, and the order
 * number that doPreOrder returns is meant to come back as pay's orderId so pay can find the stored
 * pre-order data in payExtras. Login, cv status, pay info, notices and game-server login each pair
 * a busy flag with a callback list: the first caller sends one request, later callers are queued,
 * and on completion the flag is cleared before the list is drained in order.
 */
package online;

import android.text.TextUtils;

import cn.norrovia.base.Logger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.HttpUtils;
import cn.norrovia.utils.JsonUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineGameManager {
    public static final String TAG = "ULOnlineGameManager";
    public static final String SERVER_PATH = "/sdkserver";//正式环境服务器地址
    public static final String SERVER_PATH_REVIEW = "/sdkserverreview";//审核服服务器地址
    public static final String SERVER_PATH_TEST = "/sdkservertest";//测试服务器地址
    /**
     * Kept free of duplicate names by addLoginMethod; findLoginMethod scans it in registration
     * order, and getLoginMethodsJson serialises it in that same order.
     */
    public static final List<LoginMethod> loginMethods = new ArrayList<>();//登录方法
    /**
     * Set only by a successful requestLogin response; while it is non-null, login answers from it
     * at once, and payment, pre-order, pay-info and order-query calls all require it.
     */
    public static UserInfo currentUser;//当前用户
    /**
     * -1 is the starting value until requestCvStatus or test mode sets it; getServerPath treats
     * only 3 specially, so -1, 0, 1 and 2 all route to SERVER_PATH.
     */
    public static int cvStatus = -1; //0未知，1正式，2审核,3体验（测试）

    //区服Id
    public static int serverId = -1;

    //支付方法
    public static final List<PayMethod> payMethods = new ArrayList<>();

    //支付相关信息
    public static JsonObject payExtras = new JsonObject();

    /**
     * This flag works with loginCallbacks and currentLoginChannel: while it is true, further login
     * calls for the same channel only queue their callback.
     */
    public static boolean loggingIn = false; // 是否正在登录中
    public static final List<ResultCallback<UserInfo>> loginCallbacks = new ArrayList<>(); // 登录回调接口
    public static String currentLoginChannel; // 当前登录渠道
    public static boolean paying = false; // 是否正在支付中

    // 计费点信息
    public static JsonObject payConfig;
    public static boolean loadingPayInfo = false; // 是否正在加载计费点信息
    public static List<ResultCallback<JsonObject>> payInfoCallbacks = new ArrayList<>(); // 计费点信息加载回调
    public static boolean loadingCvStatus = false; // 是否正在获取cv状态
    public static final List<ResultCallback<Integer>> cvStatusCallbacks = new ArrayList<>(); // 获取cvStatus状态回调
    public static boolean loggingInGameServer = false; // 是否正在登录游戏服务器
    public static final List<ResultCallback<UserInfo>> gameServerLoginCallbacks = new ArrayList<>(); // 登录游戏服务器回调接口
    public static boolean loadingNotice = false; // 是否正在获取游戏公告
    public static final List<ResultCallback<JsonValue>> noticeCallbacks = new ArrayList<>(); // 获取游戏公告回调

    //用户登录方法
    public static void login(String channel, final ResultCallback<UserInfo> callback) {
        //登录过 直接返回结果
        if (currentUser != null) {
            // A cached user is returned even if the requested channel differs from the one it
            // logged in with.
            Logger.log(TAG, "login success(cache):" + currentUser);
            if (callback != null) {
                callback.onSuccess(currentUser);
            }
            return;
        }
        // Empty registration is checked before the lookup so the caller gets a clearer message
        // than "not found".
        if (loginMethods.isEmpty()) {
            if (callback != null) {
                callback.fail("请先添加登录方法");
            }
            return;
        }
        // Methods are matched by getName, not by getChannel, so channel here is a method name.
        final LoginMethod pendingLoginMethod = findLoginMethod(channel);
        if (pendingLoginMethod == null) {
            if (callback != null) {
                callback.fail("未找到登录方法:" + channel);
            }
            return;
        }
        //如果正在登录中，并且登录方法和当前的登录方法一致，不走获取cv状态的逻辑，避免重复登录
        //如果正在登录但是和当前的登录方法不一样，返回失败
        if (!TextUtils.isEmpty(currentLoginChannel) && !TextUtils.equals(currentLoginChannel, pendingLoginMethod.getName())) {
            if (callback != null) {
                callback.fail(String.format("不允许登录过程中调用其它登录方法，当前登录方法:%s,请求登录方法:%s", currentLoginChannel, pendingLoginMethod.getName()));
            }
            return;
        }
        // The callback is queued even when null; every drain loop skips null entries, so a null
        // caller simply gets no answer.
        loginCallbacks.add(callback);
        // A repeat call during an in-flight login only waits; its callback is answered when the
        // first request finishes.
        if (loggingIn) {
            Logger.logInfo(TAG, "login:正在登录中");
            return;
        }
        // Both values are cleared again on every failure path and on the server response in
        // requestLogin, which lets a later login start.
        loggingIn = true;
        currentLoginChannel = pendingLoginMethod.getName();

        // For online games the cv status must be known before logging in, because requestLogin
        // builds its URL with getServerPath, which reads cvStatus.
        boolean isOnlineGame = JsonUtils.getBoolean(NorroViaManager.config, "isOnlineGame", false);
        final String gameChannelId = pendingLoginMethod.getChannel();
        if (isOnlineGame) {
            // The status value itself is ignored here; getCvStatus has already stored it in
            // cvStatus for getServerPath to use.
            getCvStatus(gameChannelId, new ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer data) {
                    // startLogin only forwards to requestLogin, so both branches end up in the
                    // same request flow.
                    startLogin(pendingLoginMethod);
                }

                @Override
                public void fail(String msg) {
                    // Flags are reset before draining so a callback that calls login again starts
                    // a fresh attempt instead of being queued behind a finished one.
                    setLoggingIn(false);
                    setCurrentLoginChannel(null);
                    while (!getLoginCallbacks().isEmpty()) {
                        ResultCallback<UserInfo> queuedCallback = getLoginCallbacks().remove(0);
                        if (queuedCallback != null) {
                            queuedCallback.fail(msg);
                        }
                    }
                }
            });
        } else {
            // Without isOnlineGame no cv status is fetched, so getServerPath runs on whatever
            // cvStatus already holds, -1 at first, and picks SERVER_PATH.
            requestLogin(pendingLoginMethod);
        }
    }

    //支付方法
    public static void pay(String payId, String orderId, String ext, PayCallback callback) {
        // Only one payment may run at a time; unlike login, a second request is refused rather
        // than queued.
        if (paying) {
            if (callback != null) {
                callback.onFail(null, "支付中，请勿重复请求支付");
            }
            return;
        }
        if (payMethods.isEmpty()) {
            if (callback != null) {
                callback.onFail(null, "请先添加支付方法");
            }
            return;
        }
        if (currentUser == null) {
            if (callback != null) {
                callback.onFail(null, "未登录");
            }
            return;
        }
        if (TextUtils.isEmpty(payId)) {
            if (callback != null) {
                callback.onFail(null, "payId不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(orderId)) {
            if (callback != null) {
                callback.onFail(null, "orderId不能为空");
            }
            return;
        }
        // pay needs billing points from getPayInfo; each payId is looked up as a key in this
        // object.
        if (payConfig == null) {
            if (callback != null) {
                callback.onFail(null, "请先获取计费点信息");
            }
            return;
        }

        // 判断支付方式
        PayMethod payMethod = findPayMethod(currentUser.getChannel());
        // The pay method is chosen by the channel recorded on the logged-in user, so it must match
        // that login's channel.
        if (payMethod == null) {
            if (callback != null) {
                callback.onFail(null, "未找到支付方法");
            }
            return;
        }

        //获取计费点信息
        JsonObject payItem = JsonUtils.getJsonObject(payConfig, payId, null);
        // Each payId entry must carry price, proName and payCode; payCode may be empty, but price
        // and proName are checked below.
        if (payItem == null) {
            if (callback != null) {
                callback.onFail(null, "payId对应计费点配置不存在:" + payId);
            }
            return;
        }
        String price = JsonUtils.getString(payItem, "price", "");
        String proName = JsonUtils.getString(payItem, "proName", "");
        String payCode = JsonUtils.getString(payItem, "payCode", "");
        // isDigitsOnly rejects signs and decimals, so "-5" and "1.5" fail here; "600" passes on to
        // be parsed.
        if (TextUtils.isEmpty(price) || !TextUtils.isDigitsOnly(price)) {
            if (callback != null) {
                callback.onFail(null, "payId对应计费点价格配置错误:" + price);
            }
            return;
        }
        int priceValue = 0;
        try {
            // A digits-only string can still overflow int, for example "99999999999", which throws
            // and lands in the catch; "0" parses but is below 1, so only whole amounts from 1 up
            // are accepted.
            priceValue = Integer.parseInt(price);
            if (priceValue < 1) {
                if (callback != null) {
                    callback.onFail(null, "payId对应计费点价格配置错误:" + price);
                }
                return;
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(null, "payId对应计费点价格配置错误:" + price);
            }
            return;
        }
        if (TextUtils.isEmpty(proName)) {
            if (callback != null) {
                callback.onFail(null, "payId对应计费点未配置商品名称:payId=" + payId);
            }
            return;
        }

        //获取订单信息
        JsonObject preOrder = JsonUtils.getJsonObject(payExtras, orderId, null);
        // proName is passed twice, so the product name also serves as the product description.
        OrderInfo orderInfo = new OrderInfo(payId, payCode, price, proName, proName);
        JsonObject extras = new JsonObject();
        extras.set("gameId", ULConfig.getGameId());
        extras.set("channelId", ULConfig.getChannelId());
        extras.set("uid", currentUser.getOpenId());
        extras.set("ogUserId", currentUser.getOgUserId());
        extras.set("payId", payId);
        extras.set("orderId", orderId);
        extras.set("extra", ext);
        // serverId is positive only after loginGameServer, so single-server games send no serverId
        // field.
        if (serverId > 0) {
            extras.set("serverId", serverId);
        }
        // preOrder is null when orderId has no entry in payExtras, as happens when doPreOrder was
        // not called or returned a different number.
        PayRequest payRequest = new PayRequest(orderId, currentUser.getOpenId(), orderInfo, extras.toString(), preOrder);
        // Set just before handing off; each of the three outcomes below clears it before notifying
        // the caller.
        paying = true;
        // The PayMethod's result is wrapped so paying is released first and then the same Order
        // and message are passed through unchanged.
        payMethod.onPay(payRequest, new PayCallback() {
            @Override
            public void onSuccess(Order order) {
                setPaying(false);
                if (callback != null) {
                    callback.onSuccess(order);
                }
            }

            @Override
            public void onCancel(Order order) {
                setPaying(false);
                if (callback != null) {
                    callback.onCancel(order);
                }
            }

            @Override
            public void onFail(Order order, String msg) {
                setPaying(false);
                if (callback != null) {
                    callback.onFail(order, msg);
                }
            }
        });
    }

    //预创建订单
    public static void doPreOrder(String payId, String ext, final ResultCallback<String> callback) {
        // Validates in a fixed order (pay methods, user, payConfig, pay method, payType, payId,
        // price, product name) and reports the first failure both to the log and to the callback.
        Logger.log(TAG, "doPreOrder:" + payId);
        if (payMethods.isEmpty()) {
            Logger.log(TAG, "请先添加支付方法");
            if (callback != null) {
                callback.fail("请先添加支付方法");
            }
            return;
        }
        final UserInfo userInfo = currentUser;
        if (userInfo == null) {
            Logger.log(TAG, "未登录");
            if (callback != null) {
                callback.fail("未登录");
            }
            return;
        }
        final String channelId = userInfo.getChannel();
        if (payConfig == null) {
            Logger.log(TAG, "请先获取计费点信息");
            if (callback != null) {
                callback.fail("请先获取计费点信息");
            }
            return;
        }
        PayMethod payMethod = findPayMethod(channelId);
        if (payMethod == null) {
            if (callback != null) {
                callback.fail("未找到支付方法,channel:" + channelId);
            }
            return;
        }
        // Only payType 0 and 1 may pre-order here; the value is also sent to the server in
        // requestPreOrderServer.
        final int payType = payMethod.getPayType();
        if (payType != 0 && payType != 1) {
            Logger.log(TAG, "不支持payType:" + payType);
            if (callback != null) {
                callback.fail("不支持payType:" + payType);
            }
            return;
        }
        if (TextUtils.isEmpty(payId)) {
            Logger.log(TAG, "payId不能为空:");
            if (callback != null) {
                callback.fail("payId不能为空");
            }
            return;
        }
        JsonObject payConfigItem = JsonUtils.getJsonObject(payConfig, payId, null);
        if (payConfigItem == null) {
            Logger.log(TAG, "payId对应计费点配置不存在:" + payId);
            if (callback != null) {
                callback.fail("payId对应计费点配置不存在:" + payId);
            }
            return;
        }
        final String price = JsonUtils.getString(payConfigItem, "price", "");
        final String proName = JsonUtils.getString(payConfigItem, "proName", "");
        // Same price rule as pay: digits only, no int overflow, at least 1; "0" and "12a" are both
        // rejected.
        if (TextUtils.isEmpty(price) || !TextUtils.isDigitsOnly(price)) {
            Logger.log(TAG, "payId对应计费点价格配置错误:" + price);
            if (callback != null) {
                callback.fail("payId对应计费点价格配置错误:" + price);
            }
            return;
        }
        try {
            if (Integer.parseInt(price) < 1) {
                Logger.log(TAG, "payId对应计费点价格配置错误:" + price);
                if (callback != null) {
                    callback.fail("payId对应计费点价格配置错误:" + price);
                }
                return;
            }
        } catch (Exception e) {
            Logger.log(TAG, "payId对应计费点价格配置错误:" + price);
            if (callback != null) {
                callback.fail("payId对应计费点价格配置错误:" + price);
            }
            return;
        }
        if (TextUtils.isEmpty(proName)) {
            Logger.log(TAG, "payId对应计费点未配置商品名称:payId=" + payId);
            if (callback != null) {
                callback.fail("payId对应计费点未配置商品名称:payId=" + payId);
            }
            return;
        }
        // This object is filled but not passed on below; the server response stored in payExtras
        // is what pay reads later.
        JsonObject preOrder = new JsonObject();
        preOrder.set("price", price);
        preOrder.set("payId", payId);
        preOrder.set("proName", proName);
        preOrder.set("proDesc", proName);

        // money is the parsed price, so "600" is sent as the number 600, while the product name
        // fills both productName and productDesc.
        final JsonObject orderInfo = new JsonObject();
        orderInfo.set("money", Integer.parseInt(price));
        orderInfo.set("openId", currentUser.getOpenId());
        orderInfo.set("payId", payId);
        orderInfo.set("productDesc", proName);
        orderInfo.set("productName", proName);
        orderInfo.set("cv", ULConfig.getCv());
        orderInfo.set("ext", ext);
        // ogUserId is sent only alongside a positive serverId, since it is set by loginGameServer.
        if (serverId > 0) {
            orderInfo.set("serverId", serverId);
            orderInfo.set("ogUserId", currentUser.getOgUserId());
        }
        UserInfo cacheUserInfo = getCurrentUser();
        String uid = "";
        if (cacheUserInfo != null) {
            uid = cacheUserInfo.getOpenId();
        }
        // 上报游戏预请求支付数据
        ULAccountTask.reportEvent(ReportData.build("preorder", payId, "", channelId, price, uid, "", "").toString());
        // uid is captured in a final local so the anonymous callback can report the same user id
        // that the preorder event used.
        final String finalUid = uid;
        // The orderInfo object travels to the server as a string inside the post body; the
        // response here is the preOrderData object, not the whole reply.
        requestPreOrderServer(channelId, orderInfo, payType, new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject value) {
                Logger.log(TAG, "requestPreOrderServer:success:" + value);
                // A response without an orderNo counts as failure, even though the server returned
                // code 1.
                String orderNo = JsonUtils.getString(value, "orderNo", "");
                if (!TextUtils.isEmpty(orderNo)) {//请求预订单成功
                    // Stored under orderNo so a later pay(payId, orderNo, …) finds this data and
                    // passes it to the PayMethod as preOrder.
                    OnlineGameManager.getPayExtras().set(orderNo, value);
                    if (callback != null) {
                        callback.onSuccess(orderNo);
                    }
                    // 上报预请求支付数据成功
                    ULAccountTask.reportEvent(ReportData.build("preorder_success", payId, orderNo, channelId, price, finalUid, "", "").toString());
                } else {
                    // The failure message is the string form of the pre-order data object, which
                    // the caller receives as is.
                    if (callback != null) {
                        callback.fail(String.valueOf(value));
                    }
                    // 上报预请求支付数据失败
                    ULAccountTask.reportEvent(ReportData.build("preorder_fail", payId, "", channelId, price, finalUid, "", "").toString());
                }
            }

            @Override
            public void fail(String msg) {
                Logger.log(TAG, "requestPreOrderServer:fail:" + msg);
                if (callback != null) {
                    callback.fail(msg);
                }
                // 上报预请求支付数据失败
                ULAccountTask.reportEvent(ReportData.build("preorder_fail", payId, "", channelId, price, finalUid, "", "").toString());
            }
        });
    }

    //获取计费点信息接口
    public static void getPayInfo(final ResultCallback<JsonObject> callback) {
        // Once loaded, payConfig is served from memory and never reloaded during the session.
        if (payConfig != null) {
            if (callback != null) {
                callback.onSuccess(payConfig);
            }
            return;
        }
        if (payMethods.isEmpty()) {
            if (callback != null) {
                callback.fail("请先添加支付方法");
            }
            return;
        }
        if (currentUser == null) {
            if (callback != null) {
                callback.fail("未登录，无法获取计费点对应渠道信息");
            }
            return;
        }
        String channel = currentUser.getChannel();
        PayMethod payMethod = findPayMethod(channel);

        if (payMethod == null) {
            if (callback != null) {
                callback.fail("未找到支付方法或渠道信息:channel:" + channel);
            }
            return;
        }
        // As with login, a null callback is queued and then skipped when the list is drained.
        payInfoCallbacks.add(callback);
        if (loadingPayInfo) {
            Logger.logMessage("doGetOnlinePayInfo:正在获取计费点信息...");
            return;
        }
        // Only the first caller triggers requestPayInfo; queued callers share its result.
        loadingPayInfo = true;
        requestPayInfo(channel, new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // The flag is cleared and payConfig cached before the callbacks run, so a callback
                // that calls getPayInfo gets the cached value immediately.
                setLoadingPayInfo(false);
                setPayConfig(data);
                while (getPayInfoCallbacks().size() > 0) {
                    ResultCallback<JsonObject> queuedCallback = getPayInfoCallbacks().remove(0);
                    if (queuedCallback != null) {
                        queuedCallback.onSuccess(data);
                    }
                }
            }

            @Override
            public void fail(String msg) {
                // payConfig is left untouched on failure, so a later getPayInfo sends a new
                // request.
                setLoadingPayInfo(false);
                while (getPayInfoCallbacks().size() > 0) {
                    ResultCallback<JsonObject> queuedCallback = getPayInfoCallbacks().remove(0);
                    if (queuedCallback != null) {
                        queuedCallback.fail(msg);
                    }
                }
            }
        });
    }

    //查询订单接口
    public static void queryOrder(String orderNo, OrderQueryCallback orderQueryCallback) {
        // All failures here use code -1; once a pay method is found the callback is handed to it
        // and this class reports nothing further.
        if (payMethods.size() == 0) {
            if (orderQueryCallback != null) {
                orderQueryCallback.onFail(-1, "请先添加支付方法");
            }
            return;
        }
        if (currentUser == null) {
            if (orderQueryCallback != null) {
                orderQueryCallback.onFail(-1, "未登录");
            }
            return;
        }
        if (TextUtils.isEmpty(orderNo)) {
            if (orderQueryCallback != null) {
                orderQueryCallback.onFail(-1, "orderId不能为空");
            }
            return;
        }
        final String channel = currentUser.getChannel();
        PayMethod payMethod = findPayMethod(channel);
        // The order number is not checked against payExtras, so any number the pay method
        // understands can be queried.
        if (payMethod != null) {
            payMethod.onQueryOrder(orderNo, orderQueryCallback);
        } else {
            if (orderQueryCallback != null) {
                orderQueryCallback.onFail(-1, "未找到订单查询方法:channel:" + channel);
            }
        }
    }

    //添加登录方法
    public static void addLoginMethod(LoginMethod loginMethod) {
        Logger.log(TAG, "addLoginMethod:" + loginMethod.getName());
        // Names are compared with TextUtils.equals, so the first registration of a name wins and
        // later ones with the same name are ignored without replacing it.
        for (int i = 0; i < loginMethods.size(); i++) {
            LoginMethod currentMethod = loginMethods.get(i);
            if (TextUtils.equals(currentMethod.getName(), loginMethod.getName())) {
                Logger.log(TAG, "addLoginMethod:已存在相同登录方法");
                return;
            }
        }
        loginMethods.add(loginMethod);
    }

    //添加支付方法
    public static void addPayMethod(PayMethod payMethod) {
        Logger.log(TAG, "addPayMethod:" + payMethod.getName());
        // Duplicates are detected by name, but findPayMethod selects by channel, so two
        // differently named methods on one channel are both kept and only the first is ever used.
        for (int i = 0; i < payMethods.size(); i++) {
            PayMethod currentPayMethod = payMethods.get(i);
            if (TextUtils.equals(currentPayMethod.getName(), payMethod.getName())) {
                Logger.logInfo(TAG, "addPayMethod:已存在相同支付方法");
                return;
            }
        }
        payMethods.add(payMethod);
    }

    //获取服务器path，测试服为/sdkservertest，其它为/sdkserver
    public static String getServerPath(String path) {
        // Example: with cvStatus 3, "/preorder" becomes "/sdkservertest/preorder"; with any other
        // value it becomes "/sdkserver/preorder". SERVER_PATH_REVIEW is not chosen here.
        return cvStatus == 3 ? SERVER_PATH_TEST + path : SERVER_PATH + path;
    }

    // 获取游戏公告
    public static void getGameNotice(final ResultCallback<JsonValue> callback) {
        // Notices are never cached; each call either joins the in-flight request or starts a new
        // one.
        noticeCallbacks.add(callback);
        if (loadingNotice) {
            Logger.logInfo(TAG, "doGetGameNotice:正在获取游戏公告...");
            return;
        }
        // The flag is cleared in both outcomes before draining, so a callback may request notices
        // again right away.
        loadingNotice = true;
        requestGameNotice(new ResultCallback<JsonValue>() {
            @Override
            public void onSuccess(JsonValue data) {
                setLoadingNotice(false);
                while (!getNoticeCallbacks().isEmpty()) {
                    ResultCallback<JsonValue> queuedCallback = getNoticeCallbacks().remove(0);
                    if (queuedCallback != null) {
                        queuedCallback.onSuccess(data);
                    }
                }
            }

            @Override
            public void fail(String msg) {
                setLoadingNotice(false);
                while (!getNoticeCallbacks().isEmpty()) {
                    ResultCallback<JsonValue> queuedCallback = getNoticeCallbacks().remove(0);
                    if (queuedCallback != null) {
                        queuedCallback.fail(msg);
                    }
                }
            }
        });
    }


    // 获取当前区服信息
    public static JsonObject getCurrentServer() {
        // Expects a logged-in user, since currentUser is read directly; the list comes from the
        // login response's serverList.
        JsonArray serverList = currentUser.getServerList();
        if (serverList != null) {
            for (int i = 0; i < serverList.size(); i++) {
                final JsonObject server = JsonUtils.getJsonObjectAt(serverList, i, null);
                if (server != null) {
                    final int id = JsonUtils.getInt(server, "serverId", -1);
                    // Requiring id > 0 means no entry matches while serverId is still -1, so the
                    // method returns null before loginGameServer runs.
                    if (id > 0 && id == getServerId()) {
                        return server;
                    }
                }
            }
        }
        return null;
    }

    //获取区服中的rankMap，规定字段名称为rankMap
    public static JsonObject getRankMap() {
        // Returns an empty object rather than null when no current server or no rankMap field
        // exists, so callers can always iterate it.
        JsonObject map = new JsonObject();
        final JsonObject server = getCurrentServer();
        if (server != null) {
            JsonObject rankMap = JsonUtils.getJsonObject(server, "rankMap", new JsonObject());
            for (JsonObject.Member member : rankMap) {
                // A string value keeps its own text; other values become their JSON text, so the
                // number 3 becomes "3".
                JsonValue value = member.getValue();
                map.set(member.getName(), value.isString() ? value.asString() : value.toString());
            }
        }
        return map;
    }

    //获取区服Id
    public static int getServerId() {
        return serverId;
    }

    /**
     * Fetches the cv status for a channel and stores it in cvStatus, which getServerPath reads to
     * choose between the test and normal server paths.
     */
    public static void getCvStatus(final String channelId, final ResultCallback<Integer> callback) {
        if (TextUtils.isEmpty(channelId)) {
            if (callback != null) {
                callback.fail("渠道信息不能为空");
            }
            return;
        }
        boolean isOnlineTesting = JsonUtils.getBoolean(NorroViaManager.config, "isOnlineTestMode", false);
        if (isOnlineTesting) { //在线测试模式下固定为测试服状态
            // This shortcut sets cvStatus and answers at once without a request and without
            // touching the queue or loadingCvStatus.
            cvStatus = 3;
            if (callback != null) {
                callback.onSuccess(3);
            }
            return;
        }

        // Callers that arrive while a request is in flight share its answer even if they passed a
        // different channelId.
        cvStatusCallbacks.add(callback);
        if (loadingCvStatus) {
            Logger.logInfo(TAG, "getCvStatus:正在获取cv状态");
            return;
        }
        loadingCvStatus = true;
        requestCvStatus(channelId, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                // requestCvStatus has already written cvStatus before this runs, so every queued
                // callback sees the same stored value.
                setLoadingCvStatus(false);
                while (!getCvStatusCallbacks().isEmpty()) {
                    ResultCallback<Integer> queuedCallback = getCvStatusCallbacks().remove(0);
                    if (queuedCallback != null) {
                        queuedCallback.onSuccess(status);
                    }
                }
            }

            @Override
            public void fail(String msg) {
                setLoadingCvStatus(false);
                while (!getCvStatusCallbacks().isEmpty()) {
                    ResultCallback<Integer> queuedCallback = getCvStatusCallbacks().remove(0);
                    if (queuedCallback != null) {
                        queuedCallback.fail(msg);
                    }
                }
            }
        });
    }

    /**
     * Returns the last stored value without any request; -1 means no status has been set yet.
     */
    public static int getCachedCvStatus() {
        return cvStatus;
    }

    //登录游戏服
    public static void loginGameServer(int serverId, final ResultCallback<UserInfo> callback) {
        // Game-server login applies only when the config flags the game as online, and only after
        // login has set currentUser.
        if (!JsonUtils.getBoolean(NorroViaManager.config, "isOnlineGame", false)) {
            if (callback != null) {
                callback.fail("not online game");
            }
            return;
        }
        if (currentUser == null) {
            if (callback != null) {
                callback.fail("request login firstly");
            }
            return;
        }
        if (serverId <= 0) {
            if (callback != null) {
                callback.fail("serverId必须大于0");
            }
            return;
        }
        // A second call while one is in flight is queued and gets the first call's result; its own
        // serverId is not used.
        gameServerLoginCallbacks.add(callback);
        if (loggingInGameServer) {
            Logger.logMessage("doLoginGameServer:正在登录游戏服务器...");
            return;
        }
        loggingInGameServer = true;
        // serverId is stored before the request, so it keeps the requested value even if the
        // request fails; pay, doPreOrder and getCurrentServer all read it.
        OnlineGameManager.serverId = serverId;
        // 远端登录具体的游戏服务器
        final String channel = currentUser.getChannel();
        // The request uses the open id and channel from the current login, and the server answers
        // with an ogUserId for this server.
        requestLoginGameServer(serverId, channel, currentUser.getOpenId(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String ogUserId) {
                setLoggingInGameServer(false);
                // The ogUserId is set on the logged-in user object itself before the callbacks
                // receive that user.
                getLoggedInUser().setOgUserId(ogUserId);
                while (!getGameServerLoginCallbacks().isEmpty()) {
                    ResultCallback<UserInfo> queuedCallback = getGameServerLoginCallbacks().remove(0);
                    if (queuedCallback != null) {
                        queuedCallback.onSuccess(getLoggedInUser());
                    }
                }
            }

            @Override
            public void fail(String msg) {
                setLoggingInGameServer(false);
                while (!getGameServerLoginCallbacks().isEmpty()) {
                    ResultCallback<UserInfo> queuedCallback = getGameServerLoginCallbacks().remove(0);
                    if (queuedCallback != null) {
                        queuedCallback.fail(msg);
                    }
                }
            }
        });
    }
    /**
     * Returns the live list, which the drain loops shrink with remove(0).
     */
    public static List<ResultCallback<UserInfo>> getGameServerLoginCallbacks() {
        return gameServerLoginCallbacks;
    }


    /**
     * Returns the first method whose getName equals methodName, or null; a null methodName matches
     * only a method whose name is also null.
     */
    public static LoginMethod findLoginMethod(String methodName) {
        for (LoginMethod loginMethod : loginMethods) {
            if (TextUtils.equals(loginMethod.getName(), methodName)) {
                return loginMethod;
            }
        }
        return null;
    }

    /**
     * The first registered method whose channel equals the given channel wins. getName is not
     * consulted.
     */
    public static PayMethod findPayMethod(String channel) {
        for (PayMethod payMethod : payMethods) {
            if (TextUtils.equals(payMethod.getChannel(), channel)) {
                return payMethod;
            }
        }
        return null;
    }

    /**
     * Each entry is the method's own toJson output, in registration order.
     */
    public static JsonArray getLoginMethodsJson() {
        JsonArray array = new JsonArray();
        for (int i = 0; i < loginMethods.size(); i++) {
            LoginMethod loginMethod = loginMethods.get(i);
            array.add(loginMethod.toJson());
        }
        return array;
    }

    /**
     * Used by login after the cv status is fetched; it adds nothing before delegating.
     */
    public static void startLogin(final LoginMethod loginMethod) {
        requestLogin(loginMethod);
    }

    /**
     * Two steps: the LoginMethod first obtains credentials, then the open id and token are posted
     * to the SDK server, whose reply becomes currentUser. Every outcome clears loggingIn and
     * currentLoginChannel and drains loginCallbacks.
     */
    public static void requestLogin(final LoginMethod loginMethod) {
        loginMethod.requestLogin(new ResultCallback<LoginCredentials>() {
            @Override
            public void onSuccess(LoginCredentials data) {
                String uid = data.getOpenId();
                String token = data.getToken();
                String channel = loginMethod.getChannel();

                // The last argument reads a config switch with 0 as its default; the payload also
                // carries the game id and cv.
                JsonValue postData = ReportData.buildLoginData(uid, token, channel,
                        ULConfig.getGameId(), ULConfig.getCv(), ULTool.getConfigInt("n_sdk_common_online_more_server_switch",0));
                Logger.log(TAG, "requestLogin:postData prepared");
                // Unlike the other requests in this class, this body is plain JSON and not
                // encrypted; getBytes with no charset uses the platform default, which is UTF-8 on
                // Android and matches the header.
                byte[] dataBytes = postData.toString().getBytes();
                boolean isOnlineGame = JsonUtils.getBoolean(NorroViaManager.config, "isOnlineGame", false);
                // Non-online games log in through ULConfig.getHost, while the path still comes
                // from getServerPath.
                String host = ULConfig.getOnlineHost();
                if (!isOnlineGame) {
                    host = ULConfig.getHost();
                }
                String url = host + getServerPath("/userlogin");
                Logger.log(TAG, "requestLogin:url:" + url);
                Map<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json;charset=utf-8");
                HttpUtils.Request request = new HttpUtils.Request(url, header, dataBytes, HttpUtils.Method.POST);
                HttpUtils.execute(request, new HttpUtils.Callback.JsonCallback() {
                    @Override
                    public void onResponse(JsonValue value) {
                        Logger.log(TAG, "requestLogin:doRequest");
                        JsonObject data = JsonUtils.asJsonObject(value, null);
                        int status = JsonUtils.getInt(data, "code", 0);
                        // Flags are cleared before any callback runs, so a callback may start a
                        // new login.
                        setLoggingIn(false);
                        setCurrentLoginChannel(null);
                        // Success needs both code 1 and a non-empty openId; a missing code reads
                        // as the default 0 and takes the failure branch.
                        if (status == 1) {
                            String openId = JsonUtils.getString(data, "openId", "");
                            if (TextUtils.isEmpty(openId)) {
                                while (!getLoginCallbacks().isEmpty()) {
                                    ResultCallback<UserInfo> queuedCallback = getLoginCallbacks().remove(0);
                                    if (queuedCallback != null) {
                                        queuedCallback.fail(JsonUtils.asString(value, ""));
                                    }
                                }
                                return;
                            }
                            String userLoginKey = JsonUtils.getString(data, "userLoginKey", "");
                            // 服务器返回的区服列表，不存在时为空
                            JsonArray serverList = JsonUtils.getJsonArray(data, "serverList", new JsonArray());
                            // serverList falls back to an empty array, so UserInfo always gets a
                            // list for getCurrentServer to scan.
                            setCurrentUser(new UserInfo(openId, null, userLoginKey, channel, serverList));
                            while (!getLoginCallbacks().isEmpty()) {
                                ResultCallback<UserInfo> queuedCallback = getLoginCallbacks().remove(0);
                                if (queuedCallback != null) {
                                    queuedCallback.onSuccess(getLoggedInUser());
                                }
                            }
                        } else {
                            // On failure each queued callback receives JsonUtils.asString of the
                            // whole response rather than a parsed message.
                            while (!getLoginCallbacks().isEmpty()) {
                                ResultCallback<UserInfo> queuedCallback = getLoginCallbacks().remove(0);
                                if (queuedCallback != null) {
                                    queuedCallback.fail(JsonUtils.asString(value, ""));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        setLoggingIn(false);
                        setCurrentLoginChannel(null);
                        while (!getLoginCallbacks().isEmpty()) {
                            ResultCallback<UserInfo> queuedCallback = getLoginCallbacks().remove(0);
                            if (queuedCallback != null) {
                                queuedCallback.fail(msg);
                            }
                        }
                    }
                });
            }

            @Override
            public void fail(String msg) {
                setLoggingIn(false);
                setCurrentLoginChannel(null);
                while (!getLoginCallbacks().isEmpty()) {
                    ResultCallback<UserInfo> queuedCallback = getLoginCallbacks().remove(0);
                    if (queuedCallback != null) {
                        queuedCallback.fail(msg);
                    }
                }
            }
        });
    }

    //请求预订单，返回预订单数据
    public static void requestPreOrderServer(String channel, JsonObject orderInfo, int payType, final ResultCallback<JsonObject> callback) {
        Logger.log(TAG, "requestPreOrderServer:" + channel);
        // orderInfo is nested as a string, and the whole payload is encrypted with ULTool.encrypt;
        // the isEncrypt header marks the body as encrypted.
        final JsonObject postData = new JsonObject();
        postData.set("gameId", ULConfig.getGameId());
        postData.set("channel", channel);
        postData.set("payType", payType);
        postData.set("orderInfo", orderInfo.toString());
        byte[] body = ULTool.encrypt(postData.toString());

        String url = ULConfig.getOnlineHost() + getServerPath("/preorder");
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/octet-stream;charset=utf-8");
        header.put("isEncrypt", "1"); //加密
        HttpUtils.Request request = new HttpUtils.Request(url, header, body, HttpUtils.Method.POST);
        HttpUtils.execute(request, new HttpUtils.Callback.JsonCallback() {
            @Override
            public void onResponse(JsonValue value) {
                JsonObject data = JsonUtils.asJsonObject(value, null);
                int status = JsonUtils.getInt(data, "code", 0);
                // On code 1 the callback gets only preOrderData, which is null when the field is
                // absent; callback is not null-checked here, so a non-null one is required.
                if (status == 1) {
                    JsonObject preOrderData = JsonUtils.getJsonObject(data, "preOrderData", null);
                    callback.onSuccess(preOrderData);
                } else {
                    callback.fail(JsonUtils.asString(value, ""));
                }
            }

            @Override
            public void onError(String msg) {
                callback.fail(msg);
            }
        });
    }

    /**
     * 从服务器侧获取计费点信息
     */
    public static void requestPayInfo(String channel, final ResultCallback<JsonObject> callback) {
        // Pay info is requested per channel; the path depends on cvStatus through getServerPath.
        final String url = ULConfig.getOnlineHost() + getServerPath("/getpayinfo");
        final JsonObject data = new JsonObject();
        data.set("gameId", ULConfig.getGameId());
        data.set("channel", channel);
        byte[] postData = ULTool.encrypt(data.toString());
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/octet-stream;charset=utf-8");
        header.put("isEncrypt", "1"); //加密
        Logger.log(TAG, "requestGetPayInfoServer:url=" + url);
        HttpUtils.Request request = new HttpUtils.Request(url, header, postData, HttpUtils.Method.POST);
        HttpUtils.execute(request, new HttpUtils.Callback.JsonCallback() {
            @Override
            public void onResponse(JsonValue value) {
                JsonObject data = JsonUtils.asJsonObject(value, null);
                int status = JsonUtils.getInt(data, "code", 0);
                if (status == 1) {
                    // A code-1 reply without payInfo yields an empty object, which getPayInfo
                    // still caches, so every payId lookup in pay will then fail.
                    JsonObject payInfo = JsonUtils.getJsonObject(data, "payInfo", new JsonObject());
                    if (callback != null) {
                        callback.onSuccess(payInfo);
                    }
                } else {
                    // The server's msg is preferred; only when it is empty does the caller get the
                    // whole response as text.
                    String msg = JsonUtils.getString(data, "msg", "");
                    if (TextUtils.isEmpty(msg)) {
                        msg = JsonUtils.asString(value, "");
                    }
                    if (callback != null) {
                        callback.fail(msg);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                if (callback != null) {
                    callback.fail(msg);
                }
            }
        });
    }

    /**
     * Unlike the other requests, the path here is fixed rather than built by getServerPath, so the
     * status being fetched does not affect where it is fetched from.
     */
    public static void requestCvStatus(final String channelId, final ResultCallback<Integer> callback) {
        Logger.logInfo(TAG, "requestGetCvStatusServer:" + channelId);
        JsonObject data = new JsonObject();
        data.set("channel", channelId);
        data.set("gameId", ULConfig.getGameId());
        data.set("cv", ULConfig.getCv());
        byte[] postData = ULTool.encrypt(data.toString());

        String requestUrl = ULConfig.getOnlineHost() + "/sdkserver/getcvstatus";
        Map<String, String> header = new HashMap<>();
        header.put("isEncrypt", "1"); //加密
        header.put("Content-Type", "application/octet-stream;charset=utf-8");
        HttpUtils.Request request = new HttpUtils.Request(requestUrl, header, postData, HttpUtils.Method.POST);
        HttpUtils.execute(request, new HttpUtils.Callback.JsonCallback() {
            @Override
            public void onResponse(JsonValue value) {
                JsonObject data = JsonUtils.asJsonObject(value, null);
                int status = JsonUtils.getInt(data, "code", 0);
                if (status == 1) {
                    String statusString = JsonUtils.getString(data, "status", "");
                    // Maps the server's text to the numeric scale of cvStatus: "online" to 1,
                    // "review" to 2, "test" to 3, and anything else, including an empty string, to
                    // 0.
                    switch (statusString) {
                        case "online":
                            setCvStatus(1);
                            break;
                        case "review":
                            setCvStatus(2);
                            break;
                        case "test":
                            setCvStatus(3);
                            break;
                        default:
                            setCvStatus(0);
                    }
                    // Reports the value just stored, so the callback and getCachedCvStatus agree.
                    callback.onSuccess(getCvStatusValue());
                } else {
                    // A non-1 code resets cvStatus to 0, whereas a transport error in onError
                    // leaves the previous value in place.
                    setCvStatus(0);
                    callback.fail(JsonUtils.asString(value, ""));
                }
            }

            @Override
            public void onError(String msg) {
                callback.fail(msg);
            }
        });
    }

    /**
     * A GET request with gameId, channelId and cv in the query string; the host and path follow
     * the same cvStatus rule as the other requests.
     */
    public static void requestGameNotice(final ResultCallback<JsonValue> callback) {
        String gameId = ULConfig.getGameIdString();
        String channelId = ULConfig.getChannelId();
        String cv = ULConfig.getCv();
        String requestUrl = String.format("%s%s?gameId=%s&channelId=%s&cv=%s", ULConfig.getOnlineHost(), getServerPath("/getGameNotice"), gameId, channelId, cv);
        HttpUtils.Request request = new HttpUtils.Request(requestUrl);
        HttpUtils.execute(request, new HttpUtils.Callback.JsonCallback() {
            @Override
            public void onResponse(JsonValue value) {
                JsonObject data = JsonUtils.asJsonObject(value, null);
                int status = JsonUtils.getInt(data, "code", 0);
                if (status == 1) {
                    // A code-1 reply without data gives an empty array, so success always delivers
                    // a JsonArray.
                    JsonArray noticeData = JsonUtils.getJsonArray(data, "data", new JsonArray());
                    callback.onSuccess(noticeData);
                } else {
                    callback.fail(JsonUtils.asString(value, ""));
                }
            }

            @Override
            public void onError(String msg) {
                callback.fail(msg);
            }
        });
    }

    /**
     * Encrypts game id, channel, open id, server id and cv; success is reported only when the
     * reply has code 1 and a non-empty ogUserId.
     */
    public static void requestLoginGameServer(int serverId, String channel, String openId, final ResultCallback<String> callback) {
        JsonObject data = new JsonObject();
        data.set("gameId", ULConfig.getGameId());
        data.set("channel", channel);
        data.set("openId", openId);
        data.set("serverId", serverId);
        data.set("cv", ULConfig.getCv());
        byte[] postData = ULTool.encrypt(data.toString());

        String url = ULConfig.getOnlineHost() + getServerPath("/logingameserver");
        Logger.log(TAG, "requestLoginGameServer:url:" + url);
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/octet-stream;charset=utf-8");
        header.put("isEncrypt", "1"); //加密
        HttpUtils.Request request = new HttpUtils.Request(url, header, postData, HttpUtils.Method.POST);
        HttpUtils.execute(request, new HttpUtils.Callback.JsonCallback() {
            @Override
            public void onResponse(JsonValue value) {
                JsonObject data = JsonUtils.asJsonObject(value, null);
                int status = JsonUtils.getInt(data, "code", 0);
                // A code-1 reply with an empty ogUserId does not return here and so reaches the
                // failure call below.
                if (status == 1) {
                    String ogUserId = JsonUtils.getString(data, "ogUserId", "");
                    if (!TextUtils.isEmpty(ogUserId)) {
                        callback.onSuccess(ogUserId);
                        return;
                    }
                }
                callback.fail(JsonUtils.asString(value, ""));
            }

            @Override
            public void onError(String msg) {
                callback.fail(msg);
            }
        });
    }


    public static List<ResultCallback<Integer>> getCvStatusCallbacks() {
        return cvStatusCallbacks;
    }

    /**
     * Same value as getCachedCvStatus; both read the shared cvStatus field.
     */
    public static int getCvStatusValue() {
        return cvStatus;
    }

    public static List<ResultCallback<JsonObject>> getPayInfoCallbacks() {
        return payInfoCallbacks;
    }

    public static boolean setLoadingNotice(boolean loading) {
        loadingNotice = loading;
        return loading;
    }

    /**
     * Returns the field just written, which equals the argument.
     */
    public static boolean setLoadingCvStatus(boolean loading) {
        loadingCvStatus = loading;
        return loadingCvStatus;
    }

    public static boolean setLoadingPayInfo(boolean loading) {
        loadingPayInfo = loading;
        return loadingPayInfo;
    }

    public static boolean setLoggingInGameServer(boolean inProgress) {
        loggingInGameServer = inProgress;
        return inProgress;
    }

    public static boolean setLoggingIn(boolean inProgress) {
        loggingIn = inProgress;
        return inProgress;
    }


    public static List<ResultCallback<UserInfo>> getLoginCallbacks() {
        return loginCallbacks;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }


    public static String setCurrentLoginChannel(String channel) {
        currentLoginChannel = channel;
        return channel;
    }


    public static UserInfo setCurrentUser(UserInfo user) {
        currentUser = user;
        return user;
    }


    public static List<ResultCallback<JsonValue>> getNoticeCallbacks() {
        return noticeCallbacks;
    }

    public static int setCvStatus(int status) {
        cvStatus = status;
        return status;
    }


    public static JsonObject setPayConfig(JsonObject config) {
        payConfig = config;
        return config;
    }

    /**
     * Returns the same currentUser as getCurrentUser.
     */
    public static UserInfo getLoggedInUser() {
        return currentUser;
    }


    public static boolean setPaying(boolean inProgress) {
        paying = inProgress;
        return inProgress;
    }


    /**
     * Returns the live object; entries set on it by doPreOrder are what pay later reads by
     * orderId.
     */
    public static JsonObject getPayExtras() {
        return payExtras;
    }
}
