/*
 * Sends HTTP requests asynchronously through one shared OkHttpClient. send first rejects blocked
 * or url-less requests, then copies headers and chooses where parameters go: a GET puts them in
 * the query string, while a POST sends raw bytes or, failing that, a form body built from the
 * parameters, or else an empty body. enqueue hands the call to OkHttp's dispatcher, and
 * dispatchResponse returns the body as a String or byte[] depending on the callback's type.
 * Every failure reaches the caller as a text message through onFailure. cancelAll stops all work
 * on the shared client.
 */
package cn.norrovia.statistics;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {
    /**
     * While true, send fails every request immediately with "request is blocked" and touches no
     * network.
     */
    public static boolean blocked;
    /**
     * One client serves all requests, which lets cancelAll reach them; only the connect timeout is
     * set (5000 ms), and the rest are OkHttp defaults.
     */
    private static OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5 * 1000, TimeUnit.MILLISECONDS).build();
    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    public static final String TEXT_PLAIN_TYPE = "text/plain;charset=utf-8";
    public static final String JSON_TYPE = "application/json;charset=utf-8";
    public static final String OCTET_STREAM_TYPE = "application/octet-stream;charset=utf-8";

    /**
     * 构建url
     *
     * @return String url
     */
    private static String buildUrl(String url, Map<String, String> params) {
        StringBuilder buffer = new StringBuilder()
                .append(url);
        // 是否含有 ？后续都是非url的参数
        if (!url.contains("?")) {
            if (!url.endsWith("/")) {
                buffer
                        .append("/");
            }
            buffer.append("?");
        } else {
            buffer.append("&");
        }
        for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            buffer.append(Uri.encode(key));
            buffer.append("=");
            buffer.append(Uri.encode(value));
            // The separator goes only between entries, never after the last one.
            if (it.hasNext()) {
                buffer.append("&");
            }
        }
        return buffer.toString();
    }

    /**
     * 构建字节数组请求体
     *
     * @param bytes 字节数组
     * @return RequestBody RequestBody
     */
    private static RequestBody bytesBody(byte[] bytes) {
        return RequestBody.create(MediaType.parse(OCTET_STREAM_TYPE), bytes);
    }

    /**
     * 取消全部访问，请求队列和正在执行的请求
     */
    public static void cancelAll() {
        // Both the queued and the running lists are cancelled; cancelled calls end in OkHttp's
        // Callback.onFailure, so their callers get onFailure.
        for (Call call : client.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    public static void send(HttpRequest request, ResponseCallback callback) {
        if (blocked) {
            // With no callback the request is simply dropped.
            if (callback == null) return;
            callback.onFailure("request is blocked");
            return;
        }

        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            if (callback == null) return;
            callback.onFailure("request or url is null");
            return;
        }

        Request.Builder builder = new Request.Builder();
        // 增加头信息
        Map<String, String> headers = request.getHeaders();
        if (null != headers) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // setUrl rewrites the caller's HttpRequest, so sending the same object twice appends the
        // parameters a second time.
        if (request.getMethod() == HttpMethod.GET) {
            builder.get();
            // 针对GET请求，参数拼接到url上
            if (request.getParams() != null) {
                request.setUrl(buildUrl(request.getUrl(), request.getParams()));
            }
        } else {
            // With neither raw bytes nor params the POST goes with an empty body.
            RequestBody body = RequestBody.create(null, new byte[0]);
            // A raw body takes precedence, so any params move into the query string instead of the
            // body.
            if (request.body != null) {
                body = bytesBody(request.body);
                if (request.getParams() != null) {
                    request.setUrl(buildUrl(request.getUrl(), request.getParams()));
                }
            } else if (request.getParams() != null) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
                body = formBuilder.build();
            }
            builder.post(body);
        }
        // 访问
        enqueue(request.getUrl(), builder, callback);
    }

    private static void enqueue(String url, final Request.Builder builder, final ResponseCallback callback) {
        // The url is applied last, so any query string added in send is included.
        Request request = builder.url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure("fail:" + "exception msg:" + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // OkHttp runs this on its worker thread, so ResponseCallback methods are never
                // called on the Android main thread.
                HttpUtil.handleResponse(response, callback);
            }
        });
    }

    public static void handleResponse(Response response, ResponseCallback callback) {
        dispatchResponse(response, callback);
    }

    private static void dispatchResponse(Response response, ResponseCallback callback) {
        if (null == callback) {
            response.close();
            return;
        }
        // isSuccessful covers HTTP codes 200–299; any other code goes to the failure branch below.
        if (response.isSuccessful()) {
            try {
                // The callback type decides the body form: StringCallback gets text, and every
                // other callback gets raw bytes.
                if (callback instanceof ResponseCallback.StringCallback) {
                    callback.onSuccess(response.body().string());
                } else {
                    callback.onSuccess(response.body().bytes());
                }
            } catch (Exception e) {
                // Errors while reading the body are reported like network errors, with the
                // exception message included.
                callback.onFailure("fail:" + "exception msg:" + e.getMessage());
            }
        } else {
            // Example message: "fail:response msg:code = 404,msg =Not Found".
            response.close();
            callback.onFailure("fail:" + "response msg:code = " + response.code() + ",msg =" + response.message());
        }
    }

    /**
     * R is the success payload type; failures always arrive as a plain message string.
     */
    public interface ResponseCallback<R> {

        void onSuccess(R response);

        void onFailure(String message);

        /**
         * Extends the raw type, so onSuccess(Object) is the one that receives the String body.
         */
        interface StringCallback extends ResponseCallback {

            void onSuccess(Object result);

            /**
             * 请求结果转化成字符串
             *
             * @param text 文本
             */
            void onText(String text);
        }

        interface BytesCallback extends ResponseCallback<byte[]> {

            void onSuccess(byte[] result);
        }
    }

    /**
     * Carries either a byte body or params, depending on the constructor; method starts as GET but
     * every constructor sets it.
     */
    public static class HttpRequest {
        private String url;
        private Map<String, String> params;
        private Map<String, String> headers;
        private byte[] body;
        private HttpMethod method = HttpMethod.GET;

        public HttpRequest(String url, Map<String, String> headers, byte[] body, HttpMethod method) {
            this.url = url;
            this.headers = headers;
            this.body = body;
            this.method = method;
        }

        public HttpRequest(String url, Map<String, String> headers, Map<String, String> params, HttpMethod method) {
            this.url = url;
            this.headers = headers;
            this.params = params;
            this.method = method;
        }

        /**
         * The cast picks the params constructor, giving a GET with no headers and no params.
         */
        public HttpRequest(String url) {
            this(url, null, (Map<String, String>) null, HttpMethod.GET);
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public HttpMethod getMethod() {
            return method;
        }

        public String getUrl() {
            return url;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public void setMethod(HttpMethod method) {
            this.method = method;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    public enum HttpMethod {
        POST, GET
    }
}
