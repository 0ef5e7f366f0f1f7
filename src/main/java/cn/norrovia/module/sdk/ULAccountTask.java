package cn.norrovia.module.sdk;

import cn.norrovia.base.Logger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.utils.HttpUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

import online.OnlineGameManager;

public class ULAccountTask {
    public static final String TAG = "ULAccountTask";

    //上报事件数据到SDK服务器
    public static void reportEvent(String data) {
        String url = ULConfig.getOnlineHost() + OnlineGameManager.getServerPath("/reportEvent");
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/octet-stream;charset=utf-8");
        header.put("isEncrypt", "1"); //加密
        HttpUtils.Request params = new HttpUtils.Request(url, header, ULTool.encrypt(data), HttpUtils.Method.POST);
        HttpUtils.execute(params, new HttpUtils.Callback.JsonCallback() {
            @Override
            public void onResponse(JsonValue value) {
                Logger.log(TAG, "reportEvent:" + value);
            }

            @Override
            public void onError(String msg) {
                Logger.log(TAG, "reportEvent:fail:" + msg);
            }
        });
    }
}
