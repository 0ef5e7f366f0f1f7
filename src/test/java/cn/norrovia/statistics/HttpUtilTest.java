/*
 * Tests HttpUtil against routes on the local StubServer, registered once for the class: an echo
 * route that returns method, query and body, and a slow route that sleeps 1.5 s. The callbacks add
 * each result, or a "failure " message, to a bounded queue, and next waits up to 10 s for one.
 * Each send is therefore followed by reading its single outcome. Cases cover GET and POST
 * encoding, both callback kinds, a 404, blocked and cancelled requests, and the HttpUtils wrapper
 * that delivers parsed JSON on the main thread.
 */
package cn.norrovia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.JsonValue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.norrovia.utils.HttpUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    static final String URL = StubServer.BASE_URL + "/http-util-test";
    /**
     * Capacity 4: add throws if a fifth result arrives before the earlier ones are read.
     */
    final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);

    @BeforeClass
    public static void routes() {
        // Echoes method, query and body. GET params land on ".../?a=1", hence the "/" route.
        StubServer.Route echo = r -> StubServer.Response.json("{\"echo\":\"" + r.method + " " + r.query + " " + r.text() + "\"}");
        StubServer.route("/http-util-test", echo);
        StubServer.route("/http-util-test/", echo);
        StubServer.route("/http-util-test/slow", r -> {
            Thread.sleep(1500);
            return StubServer.Response.json("{}");
        });
    }

    HttpUtil.ResponseCallback callback(boolean text) {
        return text ? new HttpUtil.ResponseCallback.StringCallback() {
            public void onSuccess(Object result) {
                results.add(result);
            }

            public void onText(String t) {
            }

            public void onFailure(String result) {
                results.add("failure " + result);
            }
        } : new HttpUtil.ResponseCallback.BytesCallback() {
            public void onSuccess(byte[] result) {
                results.add(result);
            }

            public void onFailure(String result) {
                results.add("failure " + result);
            }
        };
    }

    Object next() throws InterruptedException {
        return results.poll(10, TimeUnit.SECONDS);
    }

    static HttpUtil.HttpRequest request(String url, byte[] body, HttpUtil.HttpMethod method) {
        // LinkedHashMap keeps a before b, so the form body reads a=1&b=x in insertion order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "x");
        HttpUtil.HttpRequest request = new HttpUtil.HttpRequest(url, null, body, method);
        request.setParams(params);
        return request;
    }

    // A GET carries its params in the query; a POST sends bytes (params then go in the query)
    // or a form; a String callback gets text, a bytes callback the raw body.
    @Test
    public void getQueryPostBytesOrFormAndCallbackKinds() throws Exception {
        HttpUtil.send(request(URL, null, HttpUtil.HttpMethod.GET), callback(true));
        // A GET has no body, hence the trailing space after the query map in the echo.
        assertEquals("{\"echo\":\"GET {a=1, b=x} \"}", next());
        HttpUtil.send(request(URL, null, HttpUtil.HttpMethod.POST), callback(true));
        assertEquals("{\"echo\":\"POST {} a=1&b=x\"}", next());
        HttpUtil.send(request(URL, "body".getBytes(), HttpUtil.HttpMethod.POST), callback(false));
        assertEquals("{\"echo\":\"POST {a=1, b=x} body\"}", new String((byte[]) next()));
        // Neither bytes nor params: an empty POST.
        HttpUtil.send(new HttpUtil.HttpRequest(URL, null, (byte[]) null, HttpUtil.HttpMethod.POST), callback(true));
        assertEquals("{\"echo\":\"POST {} \"}", next());
    }

    @Test
    public void failuresArriveAsMessages() throws Exception {
        HttpUtil.send(new HttpUtil.HttpRequest(StubServer.BASE_URL + "/no-such-route"), callback(true));
        // Non-2xx answers are reported as failures, with the HTTP code and reason phrase in this
        // format.
        assertEquals("failure fail:response msg:code = 404,msg =Not Found", next());

        HttpUtil.blocked = true;
        try {
            HttpUtil.send(new HttpUtil.HttpRequest(URL), callback(true));
            // poll does not wait here, so a blocked request must report its failure before send
            // returns.
            assertEquals("failure request is blocked", results.poll());
        } finally {
            HttpUtil.blocked = false;
        }

        HttpUtil.send(new HttpUtil.HttpRequest(URL + "/slow"), callback(true));
        // The 300 ms pause lets the slow request reach the server first, so cancelAll interrupts
        // it mid-flight and the failure comes as an exception, not a response.
        Thread.sleep(300);
        HttpUtil.cancelAll();
        assertTrue(((String) next()).startsWith("failure fail:exception msg:"));
    }

    // The SDK's own helpers hand on to HttpUtil and give the body parsed as JSON on the main thread.
    @Test
    public void sdkHelperParsesJsonAnswer() throws Exception {
        HttpUtils.Callback.JsonCallback json = new HttpUtils.Callback.JsonCallback() {
            public void onResponse(JsonValue value) {
                results.add(value.asObject().getString("echo", null));
            }

            public void onError(String error) {
                results.add(error.startsWith("fail:response msg:code = 404"));
            }
        };
        HttpUtils.execute(new HttpUtils.Request(URL), json);
        HttpUtils.execute(new HttpUtils.Request(URL + "/none"), json);
        // Both answers arrive through the main looper, so it is idled for up to 1000 rounds of 20
        // ms until two results are queued.
        for (int i = 0; i < 1000 && results.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The two answers may come in either order, so each is removed by value rather than read
        // with next; a GET without params echoes an empty query map and an empty body.
        assertTrue(results.remove("GET {} "));
        assertTrue(results.remove(true));
    }
}
