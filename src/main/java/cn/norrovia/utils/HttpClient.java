/*
 * Adds Listener.JsonListener, which is HttpUtil's JsonCallback under another name.
 */
package cn.norrovia.utils;

/**
 * HttpUtil under another name.
 */
public class HttpClient extends HttpUtil {

    public interface Listener {
        interface JsonListener extends Callbacks.JsonCallback {
        }
    }
}
