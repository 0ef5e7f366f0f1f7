/*
 * Handles two JSON-RPC commands, one that sends an email to listed users and one that fetches a
 * user's emails, each as an HTTP call to a configurable server. onJsonRpcCall parses the command
 * and passes its data object to sendEmailToUser or getUserEmail. When the feature switch is off,
 * each of these replies at once with code 0 and "unsupported"; otherwise it sends the request and
 * replies from the HTTP callback. Replies go through reportSendEmailResult or
 * reportUserEmailResult, which echo the request fields back with code 1 on success and 0 on
 * failure. serverUrl and emailEnabled are static, filled from config by onInitModule and shared by
 * all instances.
 */
package cn.norrovia.module.sdk;

import android.text.TextUtils;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.Logger;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.HttpUtil;
import cn.norrovia.utils.JsonUtil;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;

/**
 * Turns email JSON-RPC commands into HTTP calls. Each handled request ends in exactly one result
 * sent back through NorroViaManager.JsonRpcCall.
 */
public class ULModuleEmail extends ULModuleBase {
    public static final String TAG = "ULModuleEmail";

    /**
     * A default that onInitModule replaces with the configured value, which falls back to the same
     * address.
     */
    public static String serverUrl = "https://common.sdk.example/email2";
    /**
     * False until onInitModule reads the switch. While false, both commands are answered as
     * unsupported.
     */
    public static boolean emailEnabled;

    @Override
    public void onInitModule() {
        Logger.info(TAG, "onInitModule");
        serverUrl = ULTool.getConfigString("s_sdk_email_server_url", "https://common.sdk.example/email2");
        // Only a value of exactly 1 enables the feature. A missing key reads as 0.
        emailEnabled = ULTool.getConfigInt("n_sdk_ul_email_switch", 0) == 1;
    }

    @Override
    public String onJsonRpcCall(String json) {
        try {
            // json holds JSON text shaped like {"cmd":..., "data":{...}}. An unknown cmd is
            // ignored, any exception is swallowed, and the method always returns null.
            JsonObject jsonObject = JsonObject.readFrom(json);
            String cmd = JsonUtil.getString(jsonObject, "cmd", "");
            // Null when "data" is absent. It is passed to the handlers as is.
            JsonObject jsonObjectData = JsonUtil.getJsonObject(jsonObject, "data", null);

            // A missing cmd becomes "", which matches no case, so nothing is sent back.
            switch (cmd) {
                case "/c/sendEmailToUser":
                    this.sendEmailToUser(jsonObjectData);
                    break;
                case "/c/getUserEmail":
                    this.getUserEmail(jsonObjectData);
                    break;
            }
        } catch (Exception ignore) {

        }
        return null;
    }

    @Override
    public String onCallMethod(String methodName) {
        return null;
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public JsonObject getModuleInfo(JsonObject data) {
        // Writes the feature flag into the caller's object. The method's own return value is null.
        data.set("isSupportULEmail", emailEnabled);
        return null;
    }

    public final void sendEmailToUser(JsonObject jsonObjectData) {
        String userData = JsonUtil.getString(jsonObjectData, "userData", "");
        String title = JsonUtil.getString(jsonObjectData, "title", "");
        String content = JsonUtil.getString(jsonObjectData, "content", "");
        // Missing arrays default to empty ones, so both the request and the reply always contain
        // them.
        JsonArray attachment = JsonUtil.getJsonArray(jsonObjectData, "attachment", new JsonArray());
        JsonArray userIds = JsonUtil.getJsonArray(jsonObjectData, "userIds", new JsonArray());
        int expiration = JsonUtil.getInt(jsonObjectData, "expiration", 0);
        String gameId = JsonUtil.getString(jsonObjectData, "gameId", "");

        if (!emailEnabled) {
            reportSendEmailResult(0, "unsupported", gameId, expiration, title, content, attachment, userIds, userData);
            return;
        }

        // The reply echoes gameId as received, but the request uses the configured id when it is
        // empty. For example, "" is echoed back while the request carries ULConfig's id.
        String requestGameId = gameId;
        if (TextUtils.isEmpty(gameId)) {
            requestGameId = ULConfig.getGameId();
        }

        int numericGameId = 0;

        try {
            // A non-numeric id leaves 0 in the request, so "abc" is sent as gameId 0.
            numericGameId = Integer.parseInt(requestGameId);
        } catch (Exception ignored) {

        }

        JsonObject requestData = new JsonObject();
        requestData.set("gameId", numericGameId);
        // bAll is fixed at 0, so the email goes only to the listed userIds.
        requestData.set("bAll", 0);
        requestData.set("expiration", expiration);
        requestData.set("title", title);
        requestData.set("content", content);
        requestData.set("attachment", attachment);
        requestData.set("userIds", userIds);

        Logger.info(TAG, "postData:" + requestData.toString());

        // getBytes uses the default charset, which on Android is UTF-8, matching the header below.
        byte[] data = requestData.toString().getBytes();

        String url = String.format("%s/sendEmailToUser", serverUrl);
        // The double-brace form makes an anonymous HashMap subclass that holds the single
        // Content-Type header.
        HttpUtil.Request req = new HttpUtil.Request(url, new HashMap<String, String>() {{
            put("Content-Type", "application/json;charset=utf-8");
        }}, data, HttpUtil.Method.POST);

        HttpUtil.send(req, new HttpUtil.Callbacks.JsonCallback() {
            @Override
            public void onError(String error) {
                Logger.error(TAG, "onError:" + error);
                // A transport error replies with code 0 and a fixed failure message, echoing the
                // original fields.
                reportSendEmailResult(0, "请求失败", gameId, expiration, title, content, attachment, userIds, userData);
            }

            @Override
            public void onResult(JsonValue value) {
                Logger.info(TAG, "onResult:" + value);
                JsonObject jsonObject = JsonUtil.asJsonObject(value, null);
                // A missing code defaults to -1, so only an explicit 0 counts as success.
                int code = JsonUtil.getInt(jsonObject, "code", -1);
                // msg falls back to the whole response text. For example, {"code":5} gives code 5
                // with msg {"code":5}.
                String msg = JsonUtil.getString(jsonObject, "msg", String.valueOf(jsonObject));
                if (code == 0) {
                    reportSendEmailResult(1, "success", gameId, expiration, title, content, attachment, userIds, userData);
                } else {
                    reportSendEmailResult(0, msg, gameId, expiration, title, content, attachment, userIds, userData);
                }
            }
        });
    }

    /**
     * Always sets code, msg and every request field, then sends the object as the sendEmailToUser
     * result command.
     */
    public final void reportSendEmailResult(int code, String msg, String gameId, int expiration, String title, String content, JsonArray attachment, JsonArray userIds, String userData) {
        JsonObject result = new JsonObject();
        result.set("code", code);
        result.set("msg", msg);
        result.set("gameId", gameId);
        result.set("expiration", expiration);
        result.set("title", title);
        result.set("content", content);
        result.set("attachment", attachment);
        result.set("userIds", userIds);
        result.set("userData", userData);
        NorroViaManager.JsonRpcCall("/c/sendEmailToUserResult", result);
    }

    public final void getUserEmail(JsonObject jsonObjectData) {
        String userId = JsonUtil.getString(jsonObjectData, "userId", "");
        String gameId = JsonUtil.getString(jsonObjectData, "gameId", "");
        String userData = JsonUtil.getString(jsonObjectData, "userData", "");
        if (!emailEnabled) {
            //未开启邮箱功能，上报系统邮件模块不支持
            reportUserEmailResult(0, "unsupported", gameId, userId, null, userData);
            return;
        }

        String requestGameId = gameId;
        if (TextUtils.isEmpty(gameId)) {
            requestGameId = ULConfig.getGameId();
        }

        // Values are inserted as given, and gameId stays a string here. For example, gameId 7 and
        // userId u1 give ".../getUserEmail?gameId=7&userId=u1".
        String url = String.format("%s/getUserEmail?gameId=%s&userId=%s", serverUrl, requestGameId, userId);

        HttpUtil.Request req = new HttpUtil.Request(url);

        Logger.info(TAG, "url:" + url);

        HttpUtil.send(req, new HttpUtil.Callbacks.JsonCallback() {
            @Override
            public void onError(String error) {
                Logger.error(TAG, "onError:" + error);
                reportUserEmailResult(0, "请求失败", gameId, userId, null, userData);
            }

            @Override
            public void onResult(JsonValue value) {
                Logger.info(TAG, "onResult:" + value);

                JsonObject jsonObject = JsonUtil.asJsonObject(value, null);

                int code = JsonUtil.getInt(jsonObject, "code", -1);
                String msg = JsonUtil.getString(jsonObject, "msg", "");
                // A missing data array defaults to empty, so a successful reply always carries
                // emailData.
                JsonArray data = JsonUtil.getJsonArray(jsonObject, "data", new JsonArray());

                if (code == 0) {
                    reportUserEmailResult(1, "success", gameId, userId, data, userData);
                } else {
                    // A failure drops any data the server returned and sends the server's msg, or
                    // "" when it has none.
                    reportUserEmailResult(0, msg, gameId, userId, null, userData);
                }
            }
        });
    }

    public final void reportUserEmailResult(int code, String msg, String gameId, String userId, JsonArray data, String userData) {
        JsonObject result = new JsonObject();
        result.set("code", code);
        result.set("msg", msg);
        result.set("gameId", gameId);
        result.set("userId", userId);
        // emailData is present only on the success path, the one caller that passes a non-null
        // array.
        if (data != null) {
            result.set("emailData", data);
        }
        result.set("userData", userData);
        NorroViaManager.JsonRpcCall("/c/getUserEmailResult", result);
    }


}
