/*
 * Stand-in for the buy-quantity report server: records each report (event_type, price, ...) from
 * the decoded body and answers with the report and how many of its type this user has sent.
 */
package stubserver;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BuyQuantityRoutes {
    public static final String PATH = "/iaaback/android/taptapuploadv2";
    /** The reports received, oldest first. */
    public static final List<JsonObject> REPORTS = new CopyOnWriteArrayList<>();

    private BuyQuantityRoutes() {
    }

    public static void install() {
        StubServer.route(PATH, request -> {
            JsonObject report = Json.parse(request.decoded()).asObject();
            REPORTS.add(report);
            String type = report.getString("event_type", "");
            int count = 0;
            for (JsonObject r : REPORTS) {
                if (type.equals(r.getString("event_type", ""))
                        && report.getString("sdkUserId", "").equals(r.getString("sdkUserId", ""))) {
                    count++;
                }
            }
            return StubServer.Response.json(new JsonObject().add("code", 0).add("msg", "ok")
                    .add("event_type", type).add("count", count).toString());
        });
    }
}
