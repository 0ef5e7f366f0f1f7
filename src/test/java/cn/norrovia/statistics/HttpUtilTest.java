package cn.norrovia.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.JsonValue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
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

    @BeforeClass
    public static void routes() {
        // Echoes what arrived: method, query and body. GET params land on ".../?a=1", hence "/".
        StubServer.Route echo = r -> StubServer.Response.json("{\"echo\":\"" + r.method + " "
                + r.query + " " + r.text() + "\"}");
        StubServer.route("/http-util-test", echo);
        StubServer.route("/http-util-test/", echo);
        StubServer.route("/http-util-test/slow", r -> {
            Thread.sleep(1500);
            return StubServer.Response.json("{}");
        });
    }

    static class Recorder implements HttpUtil.ResponseCallback.StringCallback {
        final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);

        @Override
        public void onSuccess(Object result) {
            results.add(result);
        }

        @Override
        public void onText(String text) {
        }

        @Override
        public void onFailure2(String result) {
            results.add("failure " + result);
        }

        Object next() throws InterruptedException {
            Object result = results.poll(10, TimeUnit.SECONDS);
            assertTrue("no answer", result != null);
            return result;
        }
    }

    static Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "x");
        return params;
    }

    // J19: a GET carries its params in the query; a POST sends bytes (params then go in the query)
    // or a form; a String callback gets text, a bytes callback the raw body.
    @Test
    public void getQueryPostBytesOrFormAndCallbackKinds() throws Exception {
        Recorder text = new Recorder();
        HttpUtil.send(new HttpUtil.HttpRequest(URL, null, params(), HttpUtil.HttpMethod.GET), text);
        assertEquals("{\"echo\":\"GET {a=1, b=x} \"}", text.next());

        HttpUtil.send(new HttpUtil.HttpRequest(URL, null, params(), HttpUtil.HttpMethod.POST), text);
        assertEquals("{\"echo\":\"POST {} a=1&b=x\"}", text.next());

        BlockingQueue<byte[]> bytes = new ArrayBlockingQueue<>(1);
        HttpUtil.HttpRequest post = new HttpUtil.HttpRequest(URL, new HashMap<String, String>(),
                "body".getBytes(StandardCharsets.UTF_8), HttpUtil.HttpMethod.POST);
        post.setParams(params());
        HttpUtil.send(post, new HttpUtil.ResponseCallback.BytesCallback() {
            @Override
            public void onSuccess(byte[] result) {
                bytes.add(result);
            }

            @Override
            public void onFailure2(String result) {
                bytes.add(result.getBytes(StandardCharsets.UTF_8));
            }
        });
        assertArrayEquals("{\"echo\":\"POST {a=1, b=x} body\"}".getBytes(StandardCharsets.UTF_8),
                bytes.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void failuresArriveAsMessages() throws Exception {
        Recorder recorder = new Recorder();
        HttpUtil.send(new HttpUtil.HttpRequest(StubServer.BASE_URL + "/no-such-route"), recorder);
        assertEquals("failure fail:response msg:code = 404,msg =Not Found", recorder.next());

        HttpUtil.blocked = true;
        try {
            HttpUtil.send(new HttpUtil.HttpRequest(URL), recorder);
            assertEquals("failure request is blocked", recorder.results.poll());
        } finally {
            HttpUtil.blocked = false;
        }

        HttpUtil.send(new HttpUtil.HttpRequest(URL + "/slow"), recorder);
        Thread.sleep(300);
        HttpUtil.cancelAll();
        assertTrue(String.valueOf(recorder.results.peek()),
                ((String) recorder.next()).startsWith("failure fail:exception msg:"));
    }

    // The SDK's own helpers hand on to HttpUtil and give the body parsed as JSON on the main thread.
    @Test
    public void sdkHelperParsesJsonAnswer() throws Exception {
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(2);
        HttpUtils.Callback.JsonCallback callback = new HttpUtils.Callback.JsonCallback() {
            @Override
            public void onResponse(JsonValue value) {
                results.add(value);
            }

            @Override
            public void onError(String error) {
                results.add(error);
            }
        };
        HttpUtils.execute(new HttpUtils.Request(URL), callback);
        HttpUtils.execute(new HttpUtils.Request(URL + "/none"), callback);
        for (int i = 0; i < 200 && results.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Object first = results.poll(), second = results.poll();
        JsonValue json = (JsonValue) (first instanceof JsonValue ? first : second);
        assertEquals("GET {} ", json.asObject().getString("echo", null));
        assertTrue(String.valueOf(first == json ? second : first).startsWith("fail:response msg:code = 404"));
    }
}
