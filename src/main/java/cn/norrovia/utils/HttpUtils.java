package cn.norrovia.utils;

import com.eclipsesource.json.JsonValue;

/**
 * HttpUtil under another name; its JSON callback names the answer onResponse.
 */
public class HttpUtils extends HttpUtil {

    public interface Callback {
        interface JsonCallback extends Callbacks.JsonCallback {
            void onResponse(JsonValue value);

            @Override
            default void onResult(JsonValue value) {
                onResponse(value);
            }
        }
    }

    public static void execute(Request request, Callback.JsonCallback callback) {
        send(request, callback);
    }
}
