/*
 * Stand-in for the SDK server's online routes (cv status, user login, game server login, notices,
 * pay info, pre-order, order query, event reports) under /sdkserver and /sdkservertest. Answers are
 * computed from each request and the in-memory state; the cv status, server list, notices and pay
 * points come from sdkserver.json beside this file. Orders it issues stay unpaid (orderStatus 0)
 * until their checkout trade is paid, which only a test does (PaymentRoutes.setPaid).
 */
package stubserver;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.FileReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SdkServerRoutes {
    /** The events received by the event report, decoded. */
    public static final List<JsonObject> EVENTS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> LOGIN_KEYS = new ConcurrentHashMap<>();
    private static final Map<String, String> OG_USERS = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static JsonObject data;

    private SdkServerRoutes() {
    }

    public static synchronized void install() {
        if (data == null) {
            try (Reader in = new FileReader("stubs/stubserver/sdkserver.json")) {
                data = Json.parse(in).asObject();
            } catch (Exception e) {
                throw new IllegalStateException("can't read stubs/stubserver/sdkserver.json", e);
            }
        }
        StubServer.route("/sdkserver/getcvstatus", SdkServerRoutes::cvStatus);
        for (String base : new String[]{"/sdkserver", "/sdkservertest"}) {
            StubServer.route(base + "/userlogin", SdkServerRoutes::userLogin);
            StubServer.route(base + "/logingameserver", SdkServerRoutes::loginGameServer);
            StubServer.route(base + "/getGameNotice", SdkServerRoutes::gameNotice);
            StubServer.route(base + "/getpayinfo", SdkServerRoutes::payInfo);
            StubServer.route(base + "/preorder", SdkServerRoutes::preOrder);
            StubServer.route(base + "/orderquery", SdkServerRoutes::orderQuery);
            StubServer.route(base + "/reportEvent", SdkServerRoutes::reportEvent);
        }
    }

    /** The order whose checkout trade was paid turns paid (PaymentRoutes.setPaid). */
    static void settle(String orderNo) {
        JsonObject order = ORDERS.get(orderNo);
        if (order != null) {
            order.set("orderStatus", 1);
        }
    }

    private static JsonObject body(StubServer.Request r) {
        return Json.parse(r.decoded()).asObject();
    }

    private static StubServer.Response fail(String msg) {
        return StubServer.Response.json(new JsonObject().add("code", 0).add("msg", msg).toString());
    }

    private static StubServer.Response ok(JsonObject answer) {
        return StubServer.Response.json(answer.set("code", 1).toString());
    }

    private static StubServer.Response cvStatus(StubServer.Request r) {
        JsonObject req = body(r);
        if (req.getString("channel", "").isEmpty() || req.getString("gameId", "").isEmpty()) {
            return fail("channel and gameId required");
        }
        JsonObject status = data.get("cvStatus").asObject();
        String cv = req.getString("cv", "");
        return ok(new JsonObject().add("status", status.getString(cv, status.getString("default", "online"))));
    }

    private static StubServer.Response userLogin(StubServer.Request r) {
        JsonObject req = body(r);
        String uid = req.getString("uid", ""), channel = req.getString("channel", "");
        if (uid.isEmpty() || channel.isEmpty() || req.getString("token", "").isEmpty()) {
            return fail("uid, token and channel required");
        }
        String openId = channel + "_" + uid;
        String key = UUID.randomUUID().toString();
        LOGIN_KEYS.put(openId, key);
        return ok(new JsonObject().add("openId", openId).add("userLoginKey", key).add("serverList", data.get("serverList")));
    }

    private static StubServer.Response loginGameServer(StubServer.Request r) {
        JsonObject req = body(r);
        String openId = req.getString("openId", "");
        int serverId = req.getInt("serverId", -1);
        if (!LOGIN_KEYS.containsKey(openId)) {
            return fail("user not logged in");
        }
        if (findServer(serverId) == null) {
            return fail("no server " + serverId);
        }
        String ogUserId = OG_USERS.computeIfAbsent(openId + "@" + serverId, k -> "og" + SEQ.incrementAndGet());
        return ok(new JsonObject().add("ogUserId", ogUserId));
    }

    private static JsonObject findServer(int serverId) {
        for (JsonValue server : data.get("serverList").asArray()) {
            if (server.asObject().getInt("serverId", -1) == serverId) {
                return server.asObject();
            }
        }
        return null;
    }

    private static StubServer.Response gameNotice(StubServer.Request r) {
        if (r.query.getOrDefault("gameId", "").isEmpty()) {
            return fail("gameId required");
        }
        return ok(new JsonObject().add("data", data.get("notices")));
    }

    private static JsonObject payPoints(String channel) {
        JsonValue points = data.get("payInfo").asObject().get(channel);
        return points == null ? null : points.asObject();
    }

    private static StubServer.Response payInfo(StubServer.Request r) {
        JsonObject points = payPoints(body(r).getString("channel", ""));
        return points == null ? fail("no pay points for this channel") : ok(new JsonObject().add("payInfo", points));
    }

    private static StubServer.Response preOrder(StubServer.Request r) {
        JsonObject req = body(r);
        JsonObject orderInfo = Json.parse(req.getString("orderInfo", "{}")).asObject();
        JsonObject points = payPoints(req.getString("channel", ""));
        JsonValue point = points == null ? null : points.get(orderInfo.getString("payId", ""));
        if (point == null) {
            return fail("unknown payId");
        }
        if (!LOGIN_KEYS.containsKey(orderInfo.getString("openId", ""))) {
            return fail("user not logged in");
        }
        if (!String.valueOf(orderInfo.getInt("money", -1)).equals(point.asObject().getString("price", ""))) {
            return fail("money does not match the pay point");
        }
        String orderNo = "SO" + System.currentTimeMillis() + SEQ.incrementAndGet();
        ORDERS.put(orderNo, new JsonObject().add("orderNo", orderNo).add("payId", orderInfo.getString("payId", ""))
                .add("money", orderInfo.getInt("money", 0)).add("orderStatus", 0));
        return ok(new JsonObject().add("preOrderData", new JsonObject().add("orderNo", orderNo)));
    }

    private static StubServer.Response orderQuery(StubServer.Request r) {
        JsonObject order = ORDERS.get(body(r).getString("sdkOrderId", ""));
        if (order == null) {
            return StubServer.Response.json(new JsonObject().add("code", -1).add("msg", "no such order").toString());
        }
        return ok(new JsonObject().add("orderInfo", order));
    }

    private static StubServer.Response reportEvent(StubServer.Request r) {
        EVENTS.add(body(r));
        return ok(new JsonObject());
    }
}
