/*
 * Covers TapTap login and buy-quantity reporting through GameActivity. setUp empties the
 * EventCenter listeners, the messages sent to the game and the recorded reports, and installs
 * BuyQuantityRoutes. It also sets the device user, clears any login failure, and registers a
 * listener that stores each eventOnUserLoginCallback payload. Tests launch the game, send commands
 * with game.send, and use await to spin the main looper until a condition holds. Reports are
 * compared by their event_type list. The cached record in the ULTaptapBuyQuantityCache preferences
 * is edited to simulate a later day, and relaunch clears listeners and reloads the config before
 * launching again.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.EventCenter;
import cn.norrovia.module.modulecheck.MCULManager;
import example.GameActivity;
import stubserver.BuyQuantityRoutes;

@RunWith(RobolectricTestRunner.class)
public class ULTaptapTest {
    /**
     * CopyOnWriteArrayList lets the test read and compare the list while the listener may still be
     * appending to it.
     */
    private final List<JsonObject> loginResults = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        clearEvents();
        GameActivity.received.clear();
        BuyQuantityRoutes.REPORTS.clear();
        BuyQuantityRoutes.install();
        TapTapLogin.setDeviceUser("player-7", "Seven");
        TapTapLogin.setFailure(null);
        EventCenter.getInstance().addListener("eventOnUserLoginCallback", 0, e -> loginResults.add((JsonObject) e.data));
    }

    @Test
    public void autoLoginAndGameLoginEndInTheLoginCallback() throws Exception {
        GameActivity game = launch();
        // Launching logs in automatically with the device user, so one callback arrives with no
        // command from the game, and nothing is sent to the game for it.
        await(() -> loginResults.size() == 1);
        JsonObject loginData = loginResults.get(0).get("loginData").asObject();
        assertEquals(1, loginResults.get(0).getInt("code", 0));
        assertEquals("player-7", loginData.getString("openId", null));
        assertEquals("taptap", loginData.getString("channel", null));
        assertEquals("10001", loginData.getString("gameId", null));
        assertTrue(GameActivity.received.isEmpty());

        game.send("{\"cmd\":\"eventOnUserLogin\",\"data\":{\"fromGame\":true,\"userData\":\"u-1\"}}");
        // A login from the game answers with /c/userLoginResult carrying its userData and fires
        // the callback again, which makes two.
        await(() -> GameActivity.received.size() == 1);
        JsonObject rpc = Json.parse(GameActivity.received.get(0)).asObject();
        assertEquals("/c/userLoginResult", rpc.getString("cmd", null));
        assertEquals("u-1", rpc.get("data").asObject().getString("userData", null));
        assertEquals(2, loginResults.size());
    }

    @Test
    public void switchedOffAutoLoginAndBuyQuantityDoNothingAndAFailedLoginAnswersCode0() throws Exception {
        // Both switches are written to the shared config before launch, so the modules read them
        // when they start.
        NorroViaManager.config.set("i_sdk_common_auto_login", 0).set("n_sdk_taptap_buyQuantity_mode", 0);
        GameActivity game = launch();
        TapTapLogin.setFailure("cancelled");
        game.send("{\"cmd\":\"eventOnUserLogin\",\"data\":{\"fromGame\":true,\"userData\":\"u-1\"}}");
        game.send("{\"cmd\":\"onTaptapBuyQuantityPaySuccess\",\"data\":{\"amount\":6}}");
        // Only the failed login reaches the game; the pay command sends nothing, as the cache
        // check below confirms.
        await(() -> GameActivity.received.size() == 1);
        JsonObject failed = Json.parse(GameActivity.received.get(0)).asObject().get("data").asObject();
        assertEquals(0, failed.getInt("code", -1));
        assertEquals("u-1", failed.getString("userData", null));
        // The game's failure payload is also the only callback, so the automatic login did not
        // run.
        assertEquals(Arrays.asList(failed), loginResults);
        assertFalse(game.getSharedPreferences("ULTaptapBuyQuantityCache", 0).contains("record"));
    }

    @Test
    public void buyQuantityReportsActiveOnceNextDayOnceAndPays() throws Exception {
        launch();
        await(() -> types().equals(Arrays.asList("active")));
        JsonObject active = BuyQuantityRoutes.REPORTS.get(0);
        assertEquals("10001", active.getString("gameId", null));
        assertFalse(active.getString("sdkUserId", "").isEmpty());

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ULTaptapBuyQuantityCache", 0);
        JsonObject record = Json.parse(prefs.getString("record", null)).asObject();
        // Moving activeTime back 25 hours (25 * 3600 * 1000 = 90,000,000 ms) makes the next launch
        // a later day, which adds a next_day_open report.
        record.set("activeTime", record.getLong("activeTime", 0) - 25 * 3600 * 1000L);
        prefs.edit().putString("record", record.toString()).commit();
        relaunch();
        await(() -> types().size() == 2);

        // The second relaunch adds no report: the list grows to exactly three only after the pay
        // command, and its third entry is pay.
        GameActivity game = relaunch();
        game.send("{\"cmd\":\"onTaptapBuyQuantityPaySuccess\",\"data\":{\"amount\":6}}");
        await(() -> types().size() == 3);
        assertEquals(Arrays.asList("active", "next_day_open", "pay"), types());
        assertEquals(6, BuyQuantityRoutes.REPORTS.get(2).getInt("price", 0));
        // The report's price equals the paid amount, and the same amount is stored as payAmount in
        // the cached record.
        assertEquals(6, Json.parse(prefs.getString("record", null)).asObject().getInt("payAmount", 0));
        // An amount that is not an integer counts as a missing one: 0.
        game.send("{\"cmd\":\"onTaptapBuyQuantityPaySuccess\",\"data\":{\"amount\":6.5}}");
        await(() -> types().size() == 4);
        // The -1 default shows that price is present and holds 0.
        assertEquals(0, BuyQuantityRoutes.REPORTS.get(3).getInt("price", -1));
    }

    @Test
    public void checkPageSendsSimulatedReportsOnlyInDebugMode() throws Exception {
        GameActivity game = launch();
        await(() -> types().size() == 1);
        // The module check page is the first window returned by showModuleCheck; its decor view is
        // searched for buttons by text.
        View page = MCULManager.showModuleCheck(game).get(0).getWindow().getDecorView();
        SharedPreferences cache = game.getSharedPreferences("ULTaptapBuyQuantityCache", 0);

        find(page, "模拟上报付费").performClick();
        ShadowLooper.idleMainLooper();
        // Before the debug switch is on, the simulate button only shows a toast and sends nothing.
        assertEquals("[d]请先开启[Taptap买量调试]", ShadowToast.getTextOfLatestToast());

        find(page, "Taptap买量调试").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("是否开启：true", message());
        // The debug flag is persisted under isBuyQuantityDebug in MCULManager's preferences.
        assertTrue(game.getSharedPreferences(MCULManager.PREFS_NAME, 0).getBoolean("isBuyQuantityDebug", false));

        find(page, "模拟上报付费").performClick();
        // With debug on, the simulated pay report goes out with price 1, and a dialog shows its
        // result; await waits for that message.
        await(() -> message().startsWith("上报结果:type=pay"));
        assertEquals(Arrays.asList("active", "pay"), types());
        assertEquals(1, BuyQuantityRoutes.REPORTS.get(1).getInt("price", 0));

        find(page, "查看缓存数据").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(message().contains("\"isActive\":true"));

        find(page, "清空本地数据").performClick();
        // The record is gone right after the click without idling, so clearing the cache happens
        // synchronously.
        assertFalse(cache.contains("record"));
    }

    private static GameActivity launch() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** A later launch: a new process with its own listeners and modules. */
    private static GameActivity relaunch() throws Exception {
        clearEvents();
        // Clearing listeners and reloading the config from storage lets the new launch register
        // its own listeners and read the saved settings.
        NorroViaManager.loadConfig(RuntimeEnvironment.getApplication());
        return launch();
    }

    private static void clearEvents() throws Exception {
        Field listeners = EventCenter.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(EventCenter.getInstance())).clear();
    }

    private static List<String> types() {
        List<String> types = new ArrayList<>();
        for (JsonObject report : BuyQuantityRoutes.REPORTS) {
            types.add(report.getString("event_type", null));
        }
        return types;
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog shown yet this returns "", so await conditions can call startsWith on it
        // at any time.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly; it returns
     * null if none does, and the caller's performClick then throws.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 20 ms (about 20 s), idling the main looper each round; the final
        // assert fails if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
