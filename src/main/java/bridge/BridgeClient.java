package bridge;

import cn.norrovia.base.Logger;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

/**
 * Reports what the SDK parts do (tag, method, details) as one JSON line to the SDK log.
 * send/buildMessage and report/buildEvent are the same thing under two names.
 */
public class BridgeClient {
    public static final String TAG = "BridgeClient";

    private static final BridgeClient instance = new BridgeClient();

    public static BridgeClient getInstance() {
        return instance;
    }

    /**
     * {"tag": parts[0], "method": parts[1], "args": [the rest]}; missing parts are left out.
     */
    public String buildMessage(String... parts) {
        JsonObject message = new JsonObject();
        JsonArray args = new JsonArray();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i] == null ? "" : parts[i];
            if (i == 0) {
                message.add("tag", part);
            } else if (i == 1) {
                message.add("method", part);
            } else {
                args.add(part);
            }
        }
        message.add("args", args);
        return message.toString();
    }

    public void send(String message) {
        Logger.log(TAG, message);
    }

    public String buildEvent(String... parts) {
        return buildMessage(parts);
    }

    public void report(String event) {
        send(event);
    }
}
