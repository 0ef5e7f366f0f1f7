/*
 * Stand-in for the in-app purchase server: the product catalogue (from iap_products.txt beside
 * this file) and the user's orders, kept in memory. Answers use the envelope the SDK kit reads,
 * {"success": ..., "data": ...}. As a billing stand-in an order stays PAYMENT_PENDING until its
 * checkout trade is paid, which only a test does (PaymentRoutes.setPaid). The user is the
 * "X-Tap-Open-Id" header that the kit sends.
 */
package stubserver;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class IapRoutes {
    static final int PENDING = 1, PAID = 2, COMPLETED = 3, CLOSED = 4;
    // Business codes of the SDK's ErrorCode.
    static final int ITEM_NOT_FOUND = 100001, ORDER_NOT_FOUND = 100004, ORDER_NOT_APPROVED = 100024;

    private static final Map<String, JsonObject> PRODUCTS = new LinkedHashMap<>();
    private static final Map<String, JsonObject> ORDERS = new LinkedHashMap<>();
    private static final AtomicInteger NEXT_ORDER = new AtomicInteger();
    /** Product queries answered so far. */
    public static final AtomicInteger productQueries = new AtomicInteger();

    private IapRoutes() {
    }

    public static synchronized void install() {
        if (PRODUCTS.isEmpty()) {
            loadCatalogue();
        }
        StubServer.route("/iap/v1/products", IapRoutes::products);
        StubServer.route("/order/v2/create", IapRoutes::create);
        StubServer.route("/order/v1/get", r -> get(r, true));
        StubServer.route("/order/v1/detail", r -> get(r, false));
        StubServer.route("/order/v1/finish", IapRoutes::finish);
        StubServer.route("/order/v1/close", IapRoutes::close);
        StubServer.route("/order/v1/unfinished-list", IapRoutes::unfinished);
    }

    /** A pending order whose checkout trade was paid turns paid (PaymentRoutes.setPaid). */
    static synchronized void settle(String orderId) {
        JsonObject order = ORDERS.get(orderId);
        if (order != null && order.getInt("state", 0) == PENDING) {
            order.set("state", PAID);
        }
    }

    /** The order's state: 1 pending, 2 paid, 3 completed, 4 closed. */
    public static synchronized int state(String orderId) {
        return ORDERS.get(orderId).getInt("state", 0);
    }

    /** The id of the newest order, or null. */
    public static synchronized String latestOrderId() {
        return ORDERS.isEmpty() ? null : ORDERS.keySet().toArray(new String[0])[ORDERS.size() - 1];
    }

    private static void loadCatalogue() {
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/stubserver/iap_products.txt"), StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                PRODUCTS.put(f[0], new JsonObject().add("id", f[0]).add("type", f[1]).add("name", f[2])
                        .add("description", f[3]).add("price", price(f[4], f[5])));
            }
        } catch (IOException e) {
            throw new IllegalStateException("IAP catalogue", e);
        }
    }

    private static JsonObject price(String amount, String currency) {
        return new JsonObject().add("amount", amount).add("currency", currency);
    }

    private static StubServer.Response ok(JsonValue data) {
        return StubServer.Response.json(new JsonObject().add("success", true).add("data", data).toString());
    }

    private static StubServer.Response fail(String error, int code, String msg) {
        JsonObject data = new JsonObject().add("error", error).add("msg", msg);
        if (code != 0) {
            data.add("code", code);
        }
        return StubServer.Response.json(new JsonObject().add("success", false).add("data", data).toString());
    }

    private static StubServer.Response products(StubServer.Request r) {
        productQueries.incrementAndGet();
        JsonArray list = new JsonArray();
        JsonArray unavailable = new JsonArray();
        for (String id : r.query.getOrDefault("product_ids", "").split(",")) {
            if (PRODUCTS.containsKey(id)) {
                list.add(PRODUCTS.get(id));
            } else if (!id.isEmpty()) {
                unavailable.add(id);
            }
        }
        return ok(new JsonObject().add("list", list).add("unavailable_product_ids", unavailable)
                .add("app_info", new JsonObject().add("client_id", r.query.getOrDefault("client_id", ""))));
    }

    private static synchronized StubServer.Response create(StubServer.Request r) {
        String openId = r.header("X-Tap-Open-Id");
        if (openId == null) {
            return fail("access_denied", 0, "not signed in");
        }
        JsonObject body = Json.parse(r.text()).asObject();
        JsonObject product = PRODUCTS.get(body.getString("goods_open_id", ""));
        if (product == null) {
            return fail("business_code_error", ITEM_NOT_FOUND, "no such product");
        }
        String orderId = "iap-order-" + NEXT_ORDER.incrementAndGet();
        JsonObject order = new JsonObject().add("order_id", orderId).add("goods_open_id", product.getString("id", ""))
                .add("purchase_token", UUID.randomUUID().toString()).add("state", PENDING)
                .add("price", product.get("price")).add("extra", body.getString("extra", "")).add("open_id", openId);
        ORDERS.put(orderId, order);
        return ok(order);
    }

    /** "get" answers only a settled order (a pending one is not approved yet); "detail" any. */
    private static synchronized StubServer.Response get(StubServer.Request r, boolean settledOnly) {
        JsonObject order = ORDERS.get(r.query.getOrDefault("order_id", ""));
        if (order == null) {
            return fail("business_code_error", ORDER_NOT_FOUND, "no such order");
        }
        if (settledOnly && order.getInt("state", 0) == PENDING) {
            return fail("business_code_error", ORDER_NOT_APPROVED, "order not paid yet");
        }
        return ok(order);
    }

    private static synchronized StubServer.Response finish(StubServer.Request r) {
        JsonObject body = Json.parse(r.text()).asObject();
        JsonObject order = ORDERS.get(body.getString("order_id", ""));
        if (order == null || !order.getString("purchase_token", "").equals(body.getString("purchase_token", ""))) {
            return fail("business_code_error", ORDER_NOT_FOUND, "no such order");
        }
        int state = order.getInt("state", 0);
        if (state != PAID && state != COMPLETED) {
            return fail("business_code_error", ORDER_NOT_APPROVED, "order not paid");
        }
        order.set("state", COMPLETED);
        return ok(order);
    }

    private static synchronized StubServer.Response close(StubServer.Request r) {
        JsonObject order = ORDERS.get(Json.parse(r.text()).asObject().getString("order_id", ""));
        if (order == null) {
            return fail("business_code_error", ORDER_NOT_FOUND, "no such order");
        }
        if (order.getInt("state", 0) == PENDING) {
            order.set("state", CLOSED);
        }
        return ok(order);
    }

    private static synchronized StubServer.Response unfinished(StubServer.Request r) {
        String openId = r.query.getOrDefault("open_id", "");
        JsonArray list = new JsonArray();
        for (JsonObject order : ORDERS.values()) {
            if (order.getString("open_id", "").equals(openId) && order.getInt("state", 0) == PAID) {
                list.add(order);
            }
        }
        return ok(new JsonObject().add("list", list));
    }
}
