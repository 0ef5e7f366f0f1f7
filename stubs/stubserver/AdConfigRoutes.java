/*
 * Stand-in for the ad SDK's config server: /sdk-config/global_config answers the config of the
 * media_id in the posted JSON from the data file ad_config.json beside this file (404 for an
 * unknown media). A test can make it answer a 5xx status with failWith.
 */
package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class AdConfigRoutes {
    private static final String DATA_FILE = "stubs/stubserver/ad_config.json";
    private static volatile int failStatus;

    private AdConfigRoutes() {
    }

    public static void install() {
        StubServer.route("/sdk-config/global_config", AdConfigRoutes::globalConfig);
    }

    /** Every config request answers {@code status} until it is set to 0. */
    public static void failWith(int status) {
        failStatus = status;
    }

    private static StubServer.Response globalConfig(StubServer.Request request) throws Exception {
        if (failStatus != 0) {
            return StubServer.Response.status(failStatus, "config server error");
        }
        String mediaId = new JSONObject(request.text()).optString("media_id");
        JSONObject configs = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        JSONObject config = configs.optJSONObject(mediaId);
        if (config == null) {
            return StubServer.Response.status(404, "unknown media " + mediaId);
        }
        return StubServer.Response.json(new JSONObject().put("code", 0).put("data", config).toString());
    }
}
