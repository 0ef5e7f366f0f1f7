/*
 * Stand-in for the email server (/email2/sendEmailToUser, /email2/getUserEmail: mails kept in memory per game and
 * user) and the SDK server's feedback endpoint (stores what it receives).
 */
package stubserver;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EmailRoutes {
    /** Mails by "gameId/userId". */
    private static final Map<String, JsonArray> MAILS = new ConcurrentHashMap<>();
    /** The feedback bodies received, as JSON objects. */
    public static final List<JsonObject> FEEDBACK = new CopyOnWriteArrayList<>();

    private EmailRoutes() {
    }

    public static void install() {
        StubServer.route("/email2/sendEmailToUser", EmailRoutes::sendEmailToUser);
        StubServer.route("/email2/getUserEmail", EmailRoutes::getUserEmail);
        StubServer.route("/sdkserver/feedback", EmailRoutes::feedback);
    }

    private static StubServer.Response sendEmailToUser(StubServer.Request request) {
        JsonObject body = Json.parse(request.text()).asObject();
        int gameId = body.getInt("gameId", 0);
        JsonValue userIds = body.get("userIds");
        if (gameId == 0 || userIds == null || !userIds.isArray() || userIds.asArray().isEmpty()) {
            return answer(1, "gameId and userIds are required", null);
        }
        JsonObject mail = new JsonObject()
                .add("title", body.getString("title", ""))
                .add("content", body.getString("content", ""))
                .add("attachment", body.get("attachment") == null ? new JsonArray() : body.get("attachment"))
                .add("expiration", body.getInt("expiration", 0))
                .add("sendTime", System.currentTimeMillis());
        for (JsonValue userId : userIds.asArray()) {
            String user = userId.isString() ? userId.asString() : userId.toString();
            synchronized (MAILS) {
                MAILS.computeIfAbsent(gameId + "/" + user, k -> new JsonArray()).add(mail);
            }
        }
        return answer(0, "success", null);
    }

    private static StubServer.Response getUserEmail(StubServer.Request request) {
        String gameId = request.query.getOrDefault("gameId", "");
        String userId = request.query.getOrDefault("userId", "");
        if (gameId.isEmpty() || userId.isEmpty()) {
            return answer(1, "gameId and userId are required", null);
        }
        JsonArray mails = MAILS.get(gameId + "/" + userId);
        synchronized (MAILS) {
            return answer(0, "success", mails == null ? new JsonArray() : mails);
        }
    }

    private static StubServer.Response feedback(StubServer.Request request) {
        JsonObject body = Json.parse(request.decoded()).asObject();
        if (body.getString("title", "").isEmpty() || body.getString("content", "").isEmpty()) {
            return answer(1, "title and content are required", null);
        }
        FEEDBACK.add(body);
        return answer(0, "success", null);
    }

    private static StubServer.Response answer(int code, String msg, JsonValue data) {
        JsonObject result = new JsonObject().add("code", code).add("msg", msg);
        if (data != null) {
            result.add("data", data);
        }
        return StubServer.Response.json(result.toString());
    }
}
