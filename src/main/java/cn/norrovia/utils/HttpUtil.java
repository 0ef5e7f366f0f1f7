/*
 * Request holds a call's url, headers, body and method. send copies it into the statistics
 * package's request type and forwards it. The string reply is parsed as JSON on the main thread
 * and goes to onResult. Transport failures and text that is not JSON both go to onError.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonValue;

import java.util.Map;

import cn.norrovia.base.NorroVia;

/**
 * The SDK's HTTP requests with JSON answers. Each request is handed on to
 * cn.norrovia.statistics.HttpUtil (OkHttp); the answer body is parsed with minimal-json and the
 * callback runs on the main thread. HttpClient, HttpHelper and HttpUtils are this class under
 * other names.
 */
public class HttpUtil {

    public enum Method {
        GET, POST
    }

    public static class Request {
        public final String url;
        public final Map<String, String> headers;
        public final byte[] data;
        public final Method method;

        public Request(String url, Map<String, String> headers, byte[] data, Method method) {
            this.url = url;
            this.headers = headers;
            this.data = data;
            this.method = method;
        }

        public Request(String url) {
            // A plain GET, with no headers and no body.
            this(url, null, null, Method.GET);
        }
    }

    public interface Callbacks {
        interface JsonCallback {
            void onResult(JsonValue value);

            void onError(String error);
        }
    }

    public static void send(Request request, final Callbacks.JsonCallback callback) {
        // Only POST maps to POST; GET and a null method both map to GET.
        cn.norrovia.statistics.HttpUtil.HttpRequest httpRequest = new cn.norrovia.statistics.HttpUtil.HttpRequest(
                request.url, request.headers, request.data,
                request.method == Method.POST ? cn.norrovia.statistics.HttpUtil.HttpMethod.POST
                        : cn.norrovia.statistics.HttpUtil.HttpMethod.GET);
        cn.norrovia.statistics.HttpUtil.send(httpRequest, new cn.norrovia.statistics.HttpUtil.ResponseCallback.StringCallback() {
            @Override
            public void onSuccess(Object result) {
                // Assumes the result is a String and sends it down the same path as onText.
                onText((String) result);
            }

            @Override
            public void onText(final String text) {
                NorroVia.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        JsonValue value;
                        try {
                            // Parsing runs on the main thread inside the posted Runnable.
                            value = Json.parse(text);
                        } catch (Exception e) {
                            // Text that does not parse ends in onError as "fail:not json:" plus
                            // the raw text, and onResult is not called.
                            callback.onError("fail:not json:" + text);
                            return;
                        }
                        callback.onResult(value);
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                NorroVia.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure message is passed on unchanged, on the main thread like the
                        // result.
                        callback.onError(message);
                    }
                });
            }
        });
    }
}
