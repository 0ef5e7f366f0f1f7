package online;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 上报与登录请求的数据
 */
public class ReportData {

    public static JsonObject build(String event, String payId, String orderNo, String channel, String price,
                                   String uid, String platformOrderId, String msg) {
        JsonObject data = new JsonObject();
        data.set("event", event);
        data.set("payId", payId);
        data.set("orderNo", orderNo);
        data.set("channel", channel);
        data.set("price", price);
        data.set("uid", uid);
        data.set("platformOrderId", platformOrderId);
        data.set("msg", msg);
        return data;
    }

    public static JsonValue buildLoginData(String uid, String token, String channel, String gameId, String cv,
                                           int moreServerSwitch) {
        JsonObject data = new JsonObject();
        data.set("uid", uid);
        data.set("token", token);
        data.set("channel", channel);
        data.set("gameId", gameId);
        data.set("cv", cv);
        data.set("moreServer", moreServerSwitch);
        return data;
    }
}
