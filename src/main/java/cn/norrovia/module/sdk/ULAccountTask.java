/*
 * Builds JSON request bodies for the SDK server and passes them to HttpUtils encrypted. Each reply
 * or error is only written to the log, so callers get no result back.
 */
package cn.norrovia.module.sdk;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

import cn.norrovia.base.Logger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.utils.HttpUtils;
import cn.norrovia.utils.ULTool;

import online.OnlineGameManager;

/**
 * Requests to the SDK server that stand on their own (feedback, event reports).
 */
public class ULAccountTask {
    public static final String TAG = "ULAccountTask";

    /**
     * Sends a feedback form to the SDK server. The outcome is only logged.
     */
    public static void submitFeedback(String type, String title, String content) {
        JsonObject postData = new JsonObject();
        // The game and channel ids come from ULConfig; the form fields are taken as given.
        postData.set("gameId", ULConfig.getGameId());
        postData.set("channelId", ULConfig.getChannelId());
        // A null type is sent as an empty string.
        postData.set("type", type == null ? "" : type);
        postData.set("title", title);
        postData.set("content", content);
        // The body is the JSON text passed through ULTool.encrypt, and the isEncrypt header below
        // marks it as such.
        byte[] data = ULTool.encrypt(postData.toString());
        // Feedback goes to getHost, while reportEvent uses getOnlineHost plus a path from
        // OnlineGameManager.
        String url = ULConfig.getHost() + "/sdkserver/feedback";
        Map<String, String> header = new HashMap<>();
        header.put("isEncrypt", "1"); //加密
        HttpUtils.Request request = new HttpUtils.Request(url, header, data, HttpUtils.Method.POST);
        HttpUtils.execute(request, new HttpUtils.Callback.JsonCallback() {
            @Override
            public void onResponse(JsonValue value) {
                Logger.log(TAG, "submitFeedback:onResponse:" + value);
            }

            @Override
            public void onError(String error) {
                Logger.log(TAG, "submitFeedback:onError:" + error);
            }
        });
    }

    /**
     * Sends an event report (the JSON text of ReportData.build) to the SDK server. The outcome is
     * only logged.
     */
    public static void reportEvent(String data) {
        String url = ULConfig.getOnlineHost() + OnlineGameManager.getServerPath("/reportEvent");
        Map<String, String> header = new HashMap<>();
        // The body here is raw encrypted bytes, hence the octet-stream type; submitFeedback sets
        // no Content-Type.
        header.put("Content-Type", "application/octet-stream;charset=utf-8");
        header.put("isEncrypt", "1"); //加密
        // The caller's text is encrypted as it stands, with nothing added.
        HttpUtils.Request request = new HttpUtils.Request(url, header, ULTool.encrypt(data), HttpUtils.Method.POST);
        HttpUtils.execute(request, new HttpUtils.Callback.JsonCallback() {
            @Override
            public void onResponse(JsonValue value) {
                Logger.log(TAG, "reportEvent:onResponse:" + value);
            }

            @Override
            public void onError(String error) {
                Logger.log(TAG, "reportEvent:onError:" + error);
            }
        });
    }
}
