/*
 * Stand-in for the servers this SDK talks to (the SDK server, the ad-config server, the payment and
 * IAP server): one small HTTP server on 127.0.0.1, at the port that the SDK config's hosts name.
 * Each area adds its routes with route(); answers are computed from the request and in-memory state.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {
    /** The port the SDK config's hosts point at. */
    public static final int PORT = 18631;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as text; with the header isEncrypt=1 it is decoded as ULTool.encrypt encodes it (Base64). */
        public String decoded() {
            return "1".equals(header("isEncrypt"))
                    ? new String(java.util.Base64.getDecoder().decode(body), StandardCharsets.UTF_8) : text();
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server once; later calls return at once. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server can't listen on " + PORT, e);
        }
        server.createContext("/", StubServer::dispatch);
        server.start();
    }

    /** Starts the server and answers requests whose path is {@code path} with {@code route}. */
    public static void route(String path, Route route) {
        start();
        ROUTES.put(path, route);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = ROUTES.get(path);
            if (route == null) {
                response = Response.status(404, "no route " + path);
            } else {
                Map<String, String> headers = new LinkedHashMap<>();
                exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
                response = route.handle(new Request(exchange.getRequestMethod(),
                        parse(exchange.getRequestURI().getRawQuery()), headers, readAll(exchange.getRequestBody())));
            }
        } catch (Exception e) {
            response = Response.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
