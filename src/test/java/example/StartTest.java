/*
 * Covers the launch path and the config-driven module list. The first test follows the splash ad
 * to the game activity that the launcher starts and checks that three modules started. It then
 * sends two JSON commands through GameActivity.send and reads their answers from the static
 * GameActivity.received list. The second test replaces the configured modules list and counts the
 * modules that start. Both tests depend on static state in NorroViaManager and GameActivity that
 * lives across calls.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.launch.ULSplashActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // The launcher opens the game named in the config (here after the splash ad is closed),
    // the game starts the configured modules, and its commands reach a module's onJsonRpcCall and
    // a module's event, each answered through the game's listener.
    @Test
    public void launcherOpensGameAndCommandsComeBack() throws Exception {
        TapTapLogin.setDeviceUser("player-1", "Player");
        TapTapLogin.setFailure(null);
        // setup() runs create through resume. The idle lets the ad answer posted on the main
        // looper show before its close view is looked up.
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ArrayList<View> close = new ArrayList<>();
        splash.getWindow().getDecorView().findViewsWithText(close, "ad_close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The launcher must start GameActivity by name; the built activity gets that same intent.
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        // The configuration used in these tests starts three modules.
        assertEquals(3, NorroViaManager.modules.size());
        ShadowLooper.idleMainLooper();

        // received is static, so answers left from earlier work would count toward the two awaited
        // below.
        GameActivity.received.clear();
        game.send("{\"cmd\":\"eventOnUserLogin\",\"data\":{\"fromGame\":true,\"userData\":\"l\"}}");
        game.send("{\"cmd\":\"/c/getUserEmail\",\"data\":{\"userId\":\"u1\",\"userData\":\"e\"}}");
        // Polls up to 1000 rounds of 20 ms (about 20 s), idling the looper each round, until two
        // answers have arrived.
        for (int i = 0; i < 1000 && GameActivity.received.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        String answers = "";
        for (String json : GameActivity.received) {
            JsonObject message = Json.parse(json).asObject();
            // Each answer becomes "cmd=userData ", for example "/c/userLoginResult=l ". The checks
            // use contains, so the answers can come in either order. The trailing space stops "=l"
            // from matching a longer userData.
            answers += message.getString("cmd", "") + "=" + message.get("data").asObject().getString("userData", "") + " ";
        }
        assertTrue(answers, answers.contains("/c/userLoginResult=l "));
        assertTrue(answers, answers.contains("/c/getUserEmailResult=e "));
    }

    // A configured module missing from this build is only logged; the others still start.
    @Test
    public void missingModuleIsOnlyLogged() {
        // Replaces the list with one unknown name and ULModuleEmail; only ULModuleEmail is
        // expected to start.
        NorroViaManager.config.set("modules", new JsonArray().add("NoSuchModule").add("ULModuleEmail"));
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals(1, NorroViaManager.modules.size());
    }
}
