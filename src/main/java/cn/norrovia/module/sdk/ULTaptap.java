/*
 * Connects TapTap login to the module framework. onInitModule creates the login adapter and
 * account holder, registers a listener for "eventOnUserLogin", and starts a login at once when the
 * auto-login config allows it. login stores its request in the static loginParams, and its
 * callbacks echo that request's "userData". On success or failure it posts
 * "eventOnUserLoginCallback" and, for requests marked fromGame, also reports through a JSON-RPC
 * call. Most lifecycle hooks are left empty.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import cn.norrovia.base.Logger;
import cn.norrovia.base.SdkBootstrap;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.Event;
import cn.norrovia.events.EventCenter;
import cn.norrovia.utils.ULTool;

import buyquantity.BuyQuantityApi;

import app.channel.TaptapLoginChannel;
import app.channel.TaptapPayChannel;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.taptap.sdk.login.TapTapAccount;

import api.LoginCallback;
import api.SdkModule;

import bridge.AccountHolder;
import bridge.TapStore;
import platform.bridge.TapTapInitializer;
import platform.bridge.TapTapLoginAdapter;

public class ULTaptap extends ULModuleBaseSdk implements SdkModule {
    public static final String TAG = "ULTaptap";
    /**
     * Overwritten in onInitModule from "i_sdk_common_auto_login"; a missing key defaults to 1,
     * which enables auto-login.
     */
    public static boolean autoLogin = true;
    public TapStore tapStore;
    public TapTapInitializer tapTapInitializer;
    public BuyQuantityApi buyQuantityApi;
    public TaptapPayChannel payChannel;
    public Activity activity;
    /**
     * Shared by every login call; each call overwrites it. The callbacks read their own request,
     * not this field.
     */
    public static JsonObject loginParams;
	
	public TapTapLoginAdapter loginClient;
	public AccountHolder accountHolder;
	public static boolean loginInProgress = false;
	
	@Override
    public void onReceiveConfig(JsonValue config) {
    }

    @Override
    public void onInitModule() {
        Logger.info(TAG, "onInitModule");
        ModuleSetup.setOrder(-2);
        ModuleSetup.setPhase(-2);
    	activity = NorroViaManager.getActivity();
        // The listener must be registered here, before anything can post "eventOnUserLogin" for
        // this module.
        SdkBootstrap.init();
        registerLoginListener();
		tapTapInitializer = new TapTapInitializer();
		loginClient = new TapTapLoginAdapter();
		accountHolder = new AccountHolder(loginClient);
        autoLogin = ULTool.getConfigInt("i_sdk_common_auto_login", 1) == 1;
        // login dereferences loginClient, so this must stay after the adapter is created above.
        if (autoLogin) {
            // A null request means no game caller is waiting; the callback then relies on the
            // defaults passed to the ULTool lookups.
            login(null);
        }
		tapStore = new TapStore();
        buyQuantityApi = new BuyQuantityApi();
        // taptap的登录渠道与支付渠道，向OnlineGameManager注册登录方法与支付方法
        payChannel = new TaptapPayChannel(activity, new TaptapLoginChannel(activity));
    }
    @Override
    public void onReceiveData(JsonValue data) {
    }

    @Override
    public void onModuleReady() {
    }

    @Override
    public void onReceiveMessage(JsonValue message) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }


    @Override
    public String getParamValue(String key) {
        return null;
    }

    @Override
    public String getConfigValue(String key) {
        return null;
    }

    private static JsonObject getLoginParams() {
        return loginParams;
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
	@Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
	}

    @Override
    public JsonObject fillMarketInfo(JsonObject jsonObject) {
        // The two market keys are written into the caller's object in place, so the caller sees
        // them through its own reference.
        jsonObject.set("app_market", "com.taptap");
        jsonObject.set("isSupportOpenAppStore", true);
        return null;
    }

    @Override
    public void onStop() {
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
	
	@Override
    public void setInitCallback(ULModuleBaseSdk.InitCallback callback) {
    }

	@Override
    public void setExitCallback(ULModuleBaseSdk.ExitCallback callback) {
    }

	@Override
    public ULModuleBaseSdk.ModuleInfo getModuleInfo() {
        return null;
    }

	@Override
    public String getSdkVersion() {
        return null;
    }

    private void registerLoginListener() {
        // The event is consumed before handling, and its data must be a JsonObject or the cast
        // throws ClassCastException.
        EventCenter.getInstance().register("eventOnUserLogin", -1, new Event.EventListener() {
            @Override
            public void onEvent(Event event) {
                event.consume();
                JsonObject params = (JsonObject) event.data;
                login(params);
            }
        });
    }
	/**
	 * Starts an asynchronous TapTap login on the current activity; the result arrives only through
	 * the callback below.
	 */
	public final void login(JsonObject params) {
		loginParams = params;
        // fromGame and userData both come from this request, so overlapping logins keep their own.
        boolean fromGame = ULTool.getBoolean(loginParams, "fromGame", false);
        loginClient.login(NorroVia.getCurrentActivity(), new LoginCallback<TapTapAccount>() {
		
            @Override
            public void onSuccess(TapTapAccount account) {
				
				
				String openId = account.getOpenId();
				
                JsonObject callbackParams = new JsonObject();
                String userData = ULTool.getString(params, "userData", "");
                callbackParams.set("userData", userData);
                // Code 1 marks success; a failure posts code 0.
                callbackParams.set("code", 1);
                callbackParams.set("msg", "登录成功");

                JsonObject loginData = new JsonObject();
                loginData.set("gameId", ULConfig.getGameId());
                loginData.set("channel", "taptap");
                loginData.set("openId", openId);
                callbackParams.set("loginData", loginData);
				// Listeners always receive the result; the RPC to "/c/userLoginResult" is made
				// only when the request set fromGame.
				EventCenter.getInstance().post("eventOnUserLoginCallback", callbackParams);
                if (fromGame) {
                    NorroViaManager.JsonRpcCall("/c/userLoginResult", callbackParams);
                }
            }
            @Override
            public void fail(String msg) {
                // Failure goes the same ways as success, with code 0 and the reason.
                Logger.error(TAG, "login:fail:" + msg);
                JsonObject callbackParams = new JsonObject();
                callbackParams.set("userData", ULTool.getString(params, "userData", ""));
                callbackParams.set("code", 0);
                callbackParams.set("msg", msg);
                EventCenter.getInstance().post("eventOnUserLoginCallback", callbackParams);
                if (fromGame) {
                    NorroViaManager.JsonRpcCall("/c/userLoginResult", callbackParams);
                }
            }
		});
    }
}
