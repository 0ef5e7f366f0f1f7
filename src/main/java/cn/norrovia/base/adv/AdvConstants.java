package cn.norrovia.base.adv;

import cn.norrovia.events.EventCenter;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Ad types, placement kinds and the answer to a game request.
 */
public class AdvConstants {
    /**
     * The request field that names the event answering it (set by ULAdvBase).
     */
    public static final String CALLBACK_EVENT = "callbackEvent";

    public enum AdvType {
        banner, inter, video, splash
    }

    public enum Placement {
        interstitial
    }

    /**
     * Answers a game request: the request's fields with code and msg, sent on the request's
     * callback event. A request without one (not from the game) gets no answer.
     */
    public static void sendResult(JsonValue data, int code, String msg) {
        if (data == null || !data.isObject()) {
            return;
        }
        JsonObject result = JsonObject.readFrom(data.toString());
        String callbackEvent = result.getString(CALLBACK_EVENT, "");
        if (callbackEvent.isEmpty()) {
            return;
        }
        result.remove(CALLBACK_EVENT);
        result.set("code", code);
        result.set("msg", msg);
        EventCenter.getInstance().postEvent(callbackEvent, result.toString());
    }
}
