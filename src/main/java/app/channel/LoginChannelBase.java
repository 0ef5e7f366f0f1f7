/*
 * Base for a login channel that turns one asynchronous channel login into cached platform
 * credentials. The constructor runs init and then registerListeners, which registers a LoginMethod
 * with OnlineGameManager and routes the login and user-info events into handleUserLogin and
 * handleGetUserInfo. login queues callers in loginCallbacks and starts startChannelLogin only once
 * while loggingIn is true. The subclass reports back through onLoginResult, which builds
 * LoginCredentials from the abstract getters and drains the queue. requestOpenId de-duplicates
 * fetchUserLoginMessage the same way, and logout clears the cached state and notifies the logout
 * listeners.
 */
package app.channel;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.norrovia.base.Logger;
import cn.norrovia.base.ResultReporter;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.bean.ChannelUserInfo;
import cn.norrovia.events.Event;
import cn.norrovia.events.EventCenter;
import cn.norrovia.utils.DialogUtil;
import cn.norrovia.utils.JsonUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import common.Callback;

import online.LoginCredentials;
import online.LoginMethod;
import online.OnlineGameManager;
import online.ResultCallback;
import online.UserInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 登录渠道基类，所有渠道需要继承本类，并实现init方法和startChannelLogin方法。
 */
public abstract class LoginChannelBase<ChannelLoginInfo> extends ChannelBase {
    public static final Log log = LogFactory.getLog(LoginChannelBase.class);

    // 等待登录结果的回调
    public final List<Callback<LoginCredentials>> loginCallbacks = new ArrayList<Callback<LoginCredentials>>();
    // 退出登录回调接口
    public final List<Callback<Object>> logoutCallbacks = new ArrayList<Callback<Object>>();
    /**
     * Set by fetchUserLoginMessage when OnlineGameManager.login succeeds. While it is non-null,
     * requestOpenId answers at once, and logout clears it.
     */
    public UserInfo session;
    public final List<Callback<Object>> pendingCallbacks = new ArrayList<Callback<Object>>();
    // 云平台登录结果
    public LoginCredentials loginResult;
    // 渠道登录结果
    public ChannelLoginInfo channelLoginInfo;
    // 是否正在登录
    public boolean loggingIn;
    /**
     * True while a fetch started by requestOpenId is outstanding. Callers arriving meanwhile only
     * join openIdCallbacks.
     */
    public boolean openIdRequesting = false;
    public List<Callback<String>> openIdCallbacks = new ArrayList<Callback<String>>();

    /**
     * loginChannel names both the registered LoginMethod and the OnlineGameManager.login target.
     * When it is empty, fetchUserLoginMessage fails immediately.
     */
    public String loginChannel, appKey;

    /**
     * init and registerListeners are virtual calls made before the subclass constructor body and
     * field initializers run, so subclass fields are still unassigned inside these hooks.
     */
    public LoginChannelBase(Activity activity, String loginChannel, String appKey) {
        super(activity);
        this.loginChannel = loginChannel;
        this.appKey = appKey;
        init();
        registerListeners();
    }

    @Override
    public void registerListeners() {
        // Registers this channel under loginChannel, which is passed as both the first and the
        // third argument. requestLogin answers from loginResult or runs login and forwards its
        // outcome.
        OnlineGameManager.addLoginMethod(new LoginMethod(loginChannel, appKey, loginChannel) {
            @Override
            public void requestLogin(final ResultCallback<LoginCredentials> callback) {
                // Already logged in: the cached credentials are returned without contacting the
                // channel.
                if (isLoggedIn()) {
                    if (callback != null)
                        callback.onSuccess(loginResult);
                } else {
                    login(activity, new Callback<LoginCredentials>() {
                        @Override
                        public void onSuccess(LoginCredentials data) {
                            if (callback != null)
                                callback.onSuccess(data);
                        }

                        @Override
                        public void fail(String msg) {
                            if (callback != null)
                                callback.fail(msg);
                        }
                    });

                }

            }
        });

        // The game's login and user-info requests arrive on the event bus and are handled by the
        // final methods below.
        EventCenter.getInstance().addListener("eventOnUserLogin", -1, new Event.EventListener() {
            @Override
            public void onEvent(Event evt) {
                handleUserLogin(evt);
            }
        });

        EventCenter.getInstance().addListener("eventGetUserInfoMsg", -1, new Event.EventListener() {
            @Override
            public void onEvent(Event evt) {
                handleGetUserInfo(evt);
            }
        });
    }

    /**
     * 请求openid，与OnlineGameManager.login不同，这里的callback只会返回openid
     */
    public void requestOpenId(final Callback<String> callback) {
        // A cached session means the openid is already known, so the callback is answered
        // synchronously and the queue is skipped.
        if (session != null) {// 直接返回，已经登录
            if (callback != null)
                callback.onSuccess(session.getOpenId());
            return;
        }
        // Added even when null, because the drain loops skip null entries.
        openIdCallbacks.add(callback);
        if (openIdRequesting) { // 获取openId已发起，本次等待结果即可
            Logger.info(this.getClass().getName(), "parent.getOpenId.OpenIdGetting");
            return;
        }
        // Only the first caller starts a fetch. For example, three calls made before the reply
        // cause one OnlineGameManager.login, and all three callbacks are answered.
        openIdRequesting = true;
        fetchUserLoginMessage(new Callback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                openIdRequesting = false;
                // Removing from the front answers callbacks in the order they asked and leaves the
                // list empty.
                while (openIdCallbacks.size() > 0) {
                    Callback<String> openIdCallback = openIdCallbacks.remove(0);
                    if (openIdCallback != null)
                        openIdCallback.onSuccess(userInfo.getOpenId());
                }
            }

            @Override
            public void fail(String msg) {
                // Clearing the flag on failure lets a later requestOpenId start a fresh request.
                openIdRequesting = false;
                while (openIdCallbacks.size() > 0) {
                    Callback<String> openIdCallback = openIdCallbacks.remove(0);
                    if (openIdCallback != null)
                        openIdCallback.fail(msg);
                }
            }
        });
    }

    public void logout(Callback<Object> callback) {
        // Refused while a channel login is in flight, because the pending onLoginResult would
        // refill the state cleared below.
        if (loggingIn) {
            if (callback != null)
                callback.fail("登录中无法退出登录");
            return;
        }
        // Clearing loginResult makes isLoggedIn false, so the next login call restarts the channel
        // login.
        session = null;
        loginResult = null;
        channelLoginInfo = null;
        if (callback != null)
            callback.onSuccess(null);
        // Listeners are removed as they are notified, so each one hears a single logout and must
        // be added again through addLogoutCallback.
        while (logoutCallbacks.size() > 0) {
            Callback<Object> logoutCallback = logoutCallbacks.remove(0);
            if (logoutCallback != null)
                logoutCallback.onSuccess(null);
        }
    }

    /**
     * Echoes the request's userData and asks the subclass through requestUserInfo. It replies with
     * code 1 plus nickName, gender and avatarUrl, or with code 0. Both branches send
     * eventGetUserInfoMsgCallback, and when fromGame is true they also call JsonRpcCall.
     */
    public final void handleGetUserInfo(final Event evt) {
        Logger.info(this.getClass().getName(), "parent.onEventGetUserInfoMsg");
        // Assumes the event payload is a JsonObject; any other payload type throws
        // ClassCastException.
        final JsonObject eventData = (JsonObject) evt.data;
        String userData = JsonUtil.getString(eventData, "userData", "");
        final boolean fromGame = JsonUtil.getBoolean(eventData, "fromGame", false);
        // Created once and completed by whichever callback branch runs, so userData carries into
        // the reply.
        final JsonObject data = new JsonObject();
        data.set("userData", userData);
        requestUserInfo(new Callback<ChannelUserInfo>() {
            @Override
            public void onSuccess(ChannelUserInfo channelUserInfo) {
                Logger.info(this.getClass().getName(),
                        "parent.onEventGetUserInfoMsg.getUserinfo.success:" + channelUserInfo.toString());
                data.set("code", 1);
                data.set("msg", "用户信息授权成功");
                JsonObject userInfo = new JsonObject();
                userInfo.set("nickName", channelUserInfo.getNickName());
                userInfo.set("gender", channelUserInfo.getGender());
                userInfo.set("avatarUrl", channelUserInfo.getAvatarUrl());
                data.set("userInfo", userInfo);
                EventCenter.getInstance().sendEvent("eventGetUserInfoMsgCallback", data);
                if (fromGame)
                    NorroViaManager.JsonRpcCall("/c/getUserInfoMsgResult", data);
            }

            @Override
            public void fail(String message) {
                Logger.error(this.getClass().getName(), "parent.onEventGetUserInfoMsg.getUserinfo.fail:" + message);
                data.set("code", 0);
                data.set("msg", "用户信息授权失败");
                EventCenter.getInstance().sendEvent("eventGetUserInfoMsgCallback", data);
                if (fromGame)
                    NorroViaManager.JsonRpcCall("/c/getUserInfoMsgResult", data);

            }
        });
    }

    /**
     * Consumes the event before logging in. A success reply has code 1 and loginData with gameId,
     * channel, openId and token; a failure reply has code 0. Both leave msg empty and are also
     * sent to the game when fromGame is true.
     */
    public final void handleUserLogin(Event evt) {
        evt.consume();
        Logger.info(this.getClass().getName(),
                "parent.onEventUserLogin");
        final JsonObject eventData = (JsonObject) evt.data;
        final boolean fromGame = ULTool.getBoolean(eventData, "fromGame", false);
        final String userData = ULTool.getString(eventData, "userData", "");
        login(activity, new Callback<LoginCredentials>() {
            @Override
            public void onSuccess(LoginCredentials data) {
                Logger.info(this.getClass().getName(),
                        "parent.onEventUserLogin.doLoginWrapper.success:" + data);
                JsonObject result = new JsonObject();
                result.set("userData", userData);
                result.set("code", 1);
                result.set("msg", "");
                JsonObject loginInfo = new JsonObject();
                loginInfo.set("gameId", ULConfig.getGameId());
                loginInfo.set("channel", loginChannel);
                loginInfo.set("openId", data.getOpenId());
                loginInfo.set("token", data.getToken());
                result.set("loginData", loginInfo);
                EventCenter.getInstance().sendEvent("eventOnUserLoginCallback", result);
                if (fromGame)
                    NorroViaManager.JsonRpcCall("/c/userLoginResult", result);
            }

            @Override
            public void fail(String message) {
                Logger.error(this.getClass().getName(),
                        "parent.onEventUserLogin.doLoginWrapper.fail:" + message);
                JsonObject result = new JsonObject();
                result.set("userData", userData);
                result.set("code", 0);
                result.set("msg", "");
                EventCenter.getInstance().sendEvent("eventOnUserLoginCallback", result);
                if (fromGame)
                    NorroViaManager.JsonRpcCall("/c/userLoginResult", result);
            }
        });
    }

    /**
     * 增加退出登录回调接口
     *
     * @param callback 退出登录回调接口
     */
    public void addLogoutCallback(Callback<Object> callback) {
        // Ignores null and duplicates, so one listener is notified at most once per logout.
        if (callback != null && !logoutCallbacks.contains(callback))
            logoutCallbacks.add(callback);
    }

    /**
     * 通用登录失败展示弹框
     */
    public void showLoginFailDialog(String msg) {
        // Two buttons are offered on the current activity. The first clears loggingIn, reports
        // fail and exits the game. The second clears loggingIn and starts the channel login again.
        Logger.info(this.getClass().getName(), "parent.loginFailCallback:" + msg);
        DialogUtil.getInstance().show(NorroVia.getCurrentActivity(), "", "", "", new DialogUtil.ClickListener() {
            @Override
            public void onClick(View v) {
                loggingIn = false;
                ResultReporter.report("fail");
                NorroViaManager.exitGame();
            }
        }, new DialogUtil.ClickListener() {
            @Override
            public void onClick(View v) {
                // 重新登录
                loggingIn = false;
                // Calls startChannelLogin directly rather than login, so the callbacks already in
                // loginCallbacks stay queued and receive the next onLoginResult.
                startChannelLogin(NorroVia.getCurrentActivity());
            }
        });
    }

    /**
     * 各子类在渠道登录后调用，将结果分发给所有等待的登录回调。
     */
    public void onLoginResult(ChannelLoginInfo data) {
        // Cleared before dispatch so a callback can start a new login.
        loggingIn = false;
        this.channelLoginInfo = data;
        // Null data fails every waiting callback with a fixed message and does not set
        // loginResult, so isLoggedIn stays as it was.
        if (data == null) {
            while (!loginCallbacks.isEmpty()) {
                loginCallbacks.remove(0).fail("登录成功，但未设置渠道登录结果，无法处理后续登录流程");
            }
        } else {
            // channelLoginInfo is stored just above, so these subclass getters can read it. openId
            // is also handed to NorroViaManager.setOpenId.
            String openId = getOpenId(), token = getAccessToken();
            NorroViaManager.setOpenId(openId);
            // Fallback chain: an empty primary token or nickname takes the fallback or default
            // getter, and a channel code of 0 takes getDefaultChannelCode. For example, primary
            // nickname "" with default "Player" yields "Player".
            String userToken = getPrimaryToken();
            if (TextUtils.isEmpty(userToken))
                userToken = getFallbackToken();
            String userName = getPrimaryNickname();
            if (TextUtils.isEmpty(userName))
                userName = getDefaultNickname();
            int channelCode = getChannelCode();
            if (channelCode == 0)
                channelCode = getDefaultChannelCode();

            // The credentials carry getAccessToken as their token, while ChannelUserInfo carries
            // the primary-or-fallback token, so the two values can differ.
            loginResult = new LoginCredentials(token, openId, getLoginChannel());
            ChannelUserInfo channelUserInfo = new ChannelUserInfo();
            channelUserInfo.setOpenId(openId);
            channelUserInfo.setNickName(userName);
            channelUserInfo.setChannelCode(channelCode);
            channelUserInfo.setToken(userToken);
            loginResult.setUserInfo(channelUserInfo);
            Logger.info(this.getClass().getName(), "channelLoginResult:" + loginResult);
            // Every queued caller receives the same LoginCredentials instance, in queue order.
            while (!loginCallbacks.isEmpty()) {
                loginCallbacks.remove(0).onSuccess(loginResult);
            }
        }
    }

    /**
     * True only after onLoginResult has run with non-null data; logout resets it.
     */
    public boolean isLoggedIn() {
        return loginResult != null;
    }

    /**
     * 登录，如果已有登录结果直接返回。<p>
     * loginResult为null，会调用本渠道登录；<p>
     * loginResult不为null，直接回调；<p>
     * 本渠道登录结果统一由onLoginResult进行分发
     */
    public void login(Activity activity, Callback<LoginCredentials> callback) {
        Logger.info(this.getClass().getName(), "parent.doLoginWrapper:");
        if (loginResult != null) {// 直接返回，已经登录
            callback.onSuccess(loginResult);
        } else {
            if (callback != null)
                loginCallbacks.add(callback);
            // Single-flight: while loggingIn is true, later callers only queue. For example, two
            // calls made before onLoginResult start one channel login, and both callbacks get its
            // result.
            if (loggingIn) {// 登录已发起，本次等待结果即可
                Logger.info(this.getClass().getName(), "parent.正在登录中，请等待结果...");
            } else {
                loggingIn = true;
                // The subclass has to call onLoginResult afterwards. Until it does, loggingIn
                // stays true and queued callbacks do not fire.
                startChannelLogin(activity);
            }
        }
    }

    public abstract void startChannelLogin(Activity activity);

    /**
     * On success the platform session is cached in session, which requestOpenId then uses as its
     * shortcut. On failure session is left as it was.
     */
    public void fetchUserLoginMessage(final Callback<UserInfo> callback) {
        Logger.info(this.getClass().getName(), "parent.getUserLoginMessage");
        if (TextUtils.isEmpty(loginChannel)) {
            if (callback != null)
                callback.fail("not set loginChannel");
        } else {
            OnlineGameManager.login(loginChannel, new ResultCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    session = userInfo;
                    if (callback != null)
                        callback.onSuccess(userInfo);
                }

                @Override
                public void fail(String message) {
                    if (callback != null)
                        callback.fail(message);
                }
            });
        }
    }

    public ChannelLoginInfo getChannelLoginInfo() {
        return this.channelLoginInfo;
    }

    public LoginCredentials getLoginResult() {
        return this.loginResult;
    }

    /**
     * Supplies the profile data for handleGetUserInfo, which sends its reply only when this
     * callback fires.
     */
    public abstract void requestUserInfo(Callback<ChannelUserInfo> callback);

    /**
     * Becomes the token of the LoginCredentials built in onLoginResult.
     */
    public abstract String getAccessToken();

    /**
     * Read in onLoginResult right after channelLoginInfo is stored. The value goes to
     * NorroViaManager.setOpenId and into the credentials.
     */
    public abstract String getOpenId();

    /**
     * Used by onLoginResult only when getPrimaryToken returns null or an empty string.
     */
    public abstract String getFallbackToken();

    /**
     * 优先使用的登录token
     */
    public abstract String getPrimaryToken();

    /**
     * 优先使用的用户昵称
     */
    public abstract String getPrimaryNickname();

    /**
     * 用户昵称默认名
     */
    public abstract String getDefaultNickname();

    /**
     * 渠道类型
     */
    public abstract int getChannelCode();

    /**
     * 渠道类型默认值
     */
    public abstract int getDefaultChannelCode();

    public String getLoginChannel() {
        return this.loginChannel;
    }

    public String getAppKey() {
        return appKey;
    }


}
