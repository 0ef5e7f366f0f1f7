/*
 * Stand-in for the payment (checkout) server's routes under /checkout/v1: payment config, provider
 * params, trade creation, pay, confirm, cancel, refund and authorize. Trades are kept in memory and
 * answered in the {"success", "data"} envelope; trade operations need the signed-in user (the
 * X-Tap-Open-Id header). The method map, provider params and the WeChat H5 page address come from
 * payment.json beside this file. As a billing stand-in a trade stays PROCESSING (unpaid) unless a
 * test calls setPaid, which settles the trade's order on the IAP and SDK servers too.
 */
package stubserver;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.FileReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PaymentRoutes {
    private static final String BASE = "/checkout/v1";
    private static final Map<String, JsonObject> TRADES = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static JsonObject data;

    private PaymentRoutes() {
    }

    public static synchronized void install() {
        if (data == null) {
            try (Reader in = new FileReader("stubs/stubserver/payment.json")) {
                data = Json.parse(in).asObject();
            } catch (Exception e) {
                throw new IllegalStateException("can't read stubs/stubserver/payment.json", e);
            }
        }
        StubServer.route(BASE + "/payments-config", r -> ok(new JsonObject().add("methods", data.get("methods"))));
        StubServer.route(BASE + "/params", r -> ok(new JsonObject().add("list", data.get("params"))));
        StubServer.route(BASE + "/create", PaymentRoutes::create);
        StubServer.route(BASE + "/pay", PaymentRoutes::pay);
        StubServer.route(BASE + "/confirm", r -> withTrade(r, (trade, req) -> ok(trade)));
        StubServer.route(BASE + "/cancel", r -> withTrade(r, (trade, req) -> move(trade, "PROCESSING", "CANCELED")));
        StubServer.route(BASE + "/refund", r -> withTrade(r, (trade, req) -> move(trade, "SUCCESS", "REFUNDED")));
        StubServer.route(BASE + "/authorize", r -> withTrade(r, (trade, req) ->
                req.getString("params_nonce", "").isEmpty() ? fail("invalid_request", 0, "params_nonce required") : ok(trade)));
    }

    /**
     * Test only: the billing answers that the trade was paid. As on the real servers, the order
     * that the trade pays (its reference order id) is settled too: an IAP order or an SDK order.
     */
    public static void setPaid(String transactionId) {
        JsonObject trade = TRADES.get(transactionId);
        trade.set("status", "SUCCESS");
        IapRoutes.settle(trade.getString("reference_order_id", ""));
        SdkServerRoutes.settle(trade.getString("reference_order_id", ""));
    }

    /** The trade as the server holds it, or null. */
    public static JsonObject trade(String transactionId) {
        return TRADES.get(transactionId);
    }

    /** The trade made for the game's order referenceOrderId, or null. */
    public static JsonObject tradeFor(String referenceOrderId) {
        return TRADES.values().stream().filter(t -> referenceOrderId.equals(t.getString("reference_order_id", "")))
                .findFirst().orElse(null);
    }

    private interface TradeRoute {
        StubServer.Response handle(JsonObject trade, JsonObject request);
    }

    private static StubServer.Response ok(JsonObject answer) {
        return StubServer.Response.json(new JsonObject().add("success", true).add("data", answer).toString());
    }

    private static StubServer.Response fail(String error, int code, String msg) {
        JsonObject err = new JsonObject().add("error", error).add("code", code).add("msg", msg);
        return StubServer.Response.json(new JsonObject().add("success", false).add("data", err).toString());
    }

    private static StubServer.Response withTrade(StubServer.Request r, TradeRoute route) {
        if (r.header("X-Tap-Open-Id") == null) {
            return fail("access_denied", 0, "not logged in");
        }
        JsonObject req = Json.parse(r.text()).asObject();
        JsonObject trade = TRADES.get(req.getString("transaction_id", ""));
        if (trade == null) {
            String ref = req.getString("reference_order_id", "");
            trade = TRADES.values().stream().filter(t -> !ref.isEmpty() && ref.equals(t.getString("reference_order_id", "")))
                    .findFirst().orElse(null);
        }
        if (trade == null || !trade.getString("open_id", "").equals(r.header("X-Tap-Open-Id"))) {
            return fail("business_code_error", IapRoutes.ORDER_NOT_FOUND, "trade not found");
        }
        synchronized (trade) {
            return route.handle(trade, req);
        }
    }

    private static StubServer.Response move(JsonObject trade, String from, String to) {
        if (!from.equals(trade.getString("status", ""))) {
            return fail("business_code_error", 100018, "trade is " + trade.getString("status", ""));
        }
        trade.set("status", to);
        return ok(trade);
    }

    private static StubServer.Response create(StubServer.Request r) {
        String openId = r.header("X-Tap-Open-Id");
        if (openId == null) {
            return fail("access_denied", 0, "not logged in");
        }
        JsonObject req = Json.parse(r.text()).asObject();
        JsonValue price = req.get("price");
        if (req.getString("reference_order_id", "").isEmpty() || req.getString("method", "").isEmpty()
                || price == null || !price.isObject()) {
            return fail("invalid_request", 0, "reference_order_id, method and price required");
        }
        String id = "T" + System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
        JsonObject trade = new JsonObject().add("transaction_id", id).add("open_id", openId)
                .add("reference_order_id", req.getString("reference_order_id", ""))
                .add("status", "PROCESSING").add("business_type", req.getString("type", "DEFAULT"))
                .add("price", price).add("description", req.getString("description", ""))
                .add("extra", req.getString("extra", ""));
        setMethod(trade, req);
        TRADES.put(id, trade);
        return ok(new JsonObject().add("transaction", trade).add("provider_params", providerParams(trade, req)));
    }

    private static StubServer.Response pay(StubServer.Request r) {
        return withTrade(r, (trade, req) -> {
            if (!req.getString("method", "").isEmpty()) {
                setMethod(trade, req);
            }
            return ok(new JsonObject().add("transaction", trade).add("provider_params", providerParams(trade, req)));
        });
    }

    private static void setMethod(JsonObject trade, JsonObject req) {
        JsonObject method = new JsonObject().add("method", req.getString("method", ""));
        if (!req.getString("method_type", "").isEmpty()) {
            method.add("type", req.getString("method_type", ""));
        }
        trade.set("method", method);
    }

    /** The WeChat H5 page of the trade (returning to params_return_url), else no params. */
    private static JsonObject providerParams(JsonObject trade, JsonObject req) {
        JsonObject params = new JsonObject();
        if ("wechat_pay_h5".equals(trade.get("method").asObject().getString("method", ""))) {
            String url = data.getString("wechatH5Url", "") + "?transaction_id=" + trade.getString("transaction_id", "");
            String back = req.getString("params_return_url", "");
            if (!back.isEmpty()) {
                url += "&redirect_url=" + URLEncoder.encode(back + "?transaction_id=" + trade.getString("transaction_id", ""),
                        StandardCharsets.UTF_8);
            }
            params.add("h5_url", url);
        }
        return params;
    }
}
