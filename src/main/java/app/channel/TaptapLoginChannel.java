/*
 * Signs a player in through the TapTap login SDK and exposes the signed-in account to the shared
 * login flow of LoginChannelBase. startChannelLogin hands the SDK's account to the inherited
 * onLoginResult, or its failure message to showLoginFailDialog. The token, open id and nickname
 * getters then read the base class's channelLoginInfo. requestUserInfo does not use that field: it
 * reads the SDK's current Profile.
 */
package app.channel;

import android.app.Activity;

import cn.norrovia.bean.ChannelUserInfo;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.taptap.sdk.Profile;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import common.Callback;

/**
 * TapTap登录渠道，通过TapTap登录SDK登录，注册"taptap"登录方法
 */
public class TaptapLoginChannel extends LoginChannelBase<TapTapAccount> {
    /**
     * TaptapPayChannel passes this same name as its channel, which ties the pay method to this
     * login.
     */
    public static final String CHANNEL = "taptap";

    public TaptapLoginChannel(Activity activity) {
        super(activity, CHANNEL, "");
    }

    @Override
    public void init() {
    }

    @Override
    public void startChannelLogin(Activity activity) {
        TapTapLogin.login(activity, new TapTapLogin.LoginCallback() {
            @Override
            public void onSuccess(TapTapAccount account) {
                onLoginResult(account);
            }

            @Override
            public void onFail(String message) {
                showLoginFailDialog(message);
            }
        });
    }

    @Override
    public void requestUserInfo(Callback<ChannelUserInfo> callback) {
        // With no current profile the callback fails with the "not signed in" message and
        // onSuccess is never called.
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            callback.fail("未登录");
            return;
        }
        // The profile is turned into JSON text and parsed again, and a missing openid or name
        // becomes an empty string rather than null.
        JsonObject json = Json.parse(profile.toJsonString()).asObject();
        ChannelUserInfo userInfo = new ChannelUserInfo();
        userInfo.setOpenId(json.getString("openid", ""));
        userInfo.setNickName(json.getString("name", ""));
        callback.onSuccess(userInfo);
    }

    @Override
    public String getAccessToken() {
        return channelLoginInfo.getAccessToken();
    }

    @Override
    public String getOpenId() {
        return channelLoginInfo.getOpenId();
    }

    @Override
    public String getFallbackToken() {
        // The fallback token is the account's union id, while the primary token and getAccessToken
        // both return the access token.
        return channelLoginInfo.getUnionId();
    }

    @Override
    public String getPrimaryToken() {
        return channelLoginInfo.getAccessToken();
    }

    @Override
    public String getPrimaryNickname() {
        return channelLoginInfo.getName();
    }

    @Override
    public String getDefaultNickname() {
        return "TapTap用户";
    }

    @Override
    public int getChannelCode() {
        return 0;
    }

    @Override
    public int getDefaultChannelCode() {
        return 0;
    }
}
