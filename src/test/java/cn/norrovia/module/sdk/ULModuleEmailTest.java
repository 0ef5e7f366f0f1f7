/*
 * Checks the email module through the game activity. call clears GameActivity.received, sends a
 * command with game.send, and polls for the reply whose cmd is the command plus "Result". The test
 * sends mail to two fresh users, reads it back for one of them, and checks that a server refusal
 * passes its msg through. It then sets the switch to 0 in the config, removes the server URL, and
 * reruns onInitModule on the email module. Both commands must then answer "unsupported", and the
 * server URL must fall back to the default.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULModuleBase;
import example.GameActivity;
import stubserver.EmailRoutes;

@RunWith(RobolectricTestRunner.class)
public class ULModuleEmailTest {

    /** Sends a command from the game and waits for its answer, named cmd + "Result". */
    private static JsonObject call(GameActivity game, String cmd, String data) throws Exception {
        GameActivity.received.clear();
        game.send("{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}");
        // Up to 800 rounds of 25 ms (about 20 s), idling the main looper each round so answers
        // posted to it get delivered; after that an AssertionError names the missing reply.
        for (int i = 0; i < 800; i++) {
            for (String json : GameActivity.received) {
                JsonObject answer = Json.parse(json).asObject();
                if ((cmd + "Result").equals(answer.getString("cmd", ""))) {
                    return answer.get("data").asObject();
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        throw new AssertionError("no " + cmd + "Result");
    }

    @Test
    public void gameSendsMailToTwoUsersAndReadsItBack() throws Exception {
        EmailRoutes.install();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // nanoTime suffixes keep the user ids unique, so u2's mailbox holds only this test's mail
        // and index 0 is the one just sent.
        String u1 = "a" + System.nanoTime(), u2 = "b" + System.nanoTime();
        JsonObject sent = call(game, "/c/sendEmailToUser", "{\"title\":\"Gift\",\"content\":\"Hi\","
                + "\"userIds\":[\"" + u1 + "\",\"" + u2 + "\"],\"expiration\":7,\"userData\":\"s1\"}");
        // Code 1 marks success, and the request's userData comes back unchanged so the game can
        // match replies.
        assertEquals(1, sent.getInt("code", -9));
        assertEquals("s1", sent.getString("userData", ""));
        JsonObject got = call(game, "/c/getUserEmail", "{\"userId\":\"" + u2 + "\",\"userData\":\"g1\"}");
        assertEquals(1, got.getInt("code", -9));
        JsonObject mail = got.get("emailData").asArray().get(0).asObject();
        assertEquals("Gift", mail.getString("title", ""));
        assertEquals(7, mail.getInt("expiration", 0));
        assertEquals(true, NorroViaManager.getModuleInfo().getBoolean("isSupportULEmail", false));

        // A server refusal (no users) is reported with its message.
        JsonObject refused = call(game, "/c/sendEmailToUser", "{\"title\":\"x\",\"userIds\":[]}");
        assertEquals(0, refused.getInt("code", -9));
        assertEquals("gameId and userIds are required", refused.getString("msg", ""));

        // Switch off: both commands answer "unsupported" and the module info says so. Without a
        // server entry the default server is reached over HTTPS.
        NorroViaManager.config.set("n_sdk_ul_email_switch", 0).remove("s_sdk_email_server_url");
        for (ULModuleBase module : NorroViaManager.modules) {
            if (module instanceof ULModuleEmail) {
                // The changed config takes effect only when onInitModule runs again, so each
                // ULModuleEmail among the loaded modules is reinitialized.
                module.onInitModule();
            }
        }
        JsonObject off = call(game, "/c/sendEmailToUser", "{\"userIds\":[\"" + u1 + "\"]}");
        assertEquals("unsupported", off.getString("msg", ""));
        off = call(game, "/c/getUserEmail", "{\"userId\":\"" + u1 + "\"}");
        assertEquals(0, off.getInt("code", -9));
        assertEquals("unsupported", off.getString("msg", ""));
        assertNull(off.get("emailData"));
        assertEquals(false, NorroViaManager.getModuleInfo().getBoolean("isSupportULEmail", true));
        assertEquals("https://common.sdk.example/email2", ULModuleEmail.serverUrl);
    }
}
