/*
 * Gives HttpUtil's JsonCallback the name Callback.JsonCallback; request hands a request and its
 * callback straight to send.
 */
package cn.norrovia.utils;

/**
 * HttpUtil under another name.
 */
public class HttpHelper extends HttpUtil {

    public interface Callback {
        interface JsonCallback extends Callbacks.JsonCallback {
        }
    }

    public static void request(Request request, Callback.JsonCallback callback) {
        send(request, callback);
    }
}
