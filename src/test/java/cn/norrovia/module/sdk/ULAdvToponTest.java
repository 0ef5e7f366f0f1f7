/*
 * Exercises the Topon ad module by sending eventShowTopon JSON commands through
 * NorroViaManager.callJsonRpc and reading back the eventShowToponAdvCallBack messages that the
 * game listener collects. Each test resets process-wide state in setUp, starts a plain activity as
 * the game, and issues requests. It then compares the space-joined sequence built by answers,
 * which empties the buffer so each assertion sees only what the last step produced. ATSDK's
 * placement error and silence switches force loads to fail or time out, and tap clicks views found
 * by content description. The splash tests drive ULSplashActivity directly with virtual time.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.anythink.core.api.ATSDK;
import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.events.EventCenter;
import cn.norrovia.launch.ULSplashActivity;

/** The ads from the start, the game's requests through NorroViaManager.callJsonRpc. */
@RunWith(RobolectricTestRunner.class)
public class ULAdvToponTest {
    /**
     * Parsed messages from the callback passed to NorroViaManager.init; answers reads and drains
     * them.
     */
    private final List<JsonObject> received = new ArrayList<>();
    /**
     * The activity handed to NorroViaManager.init as the game; startGame replaces it, and tap
     * searches its window.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // EventCenter and the banner layer are process-wide; each test is a fresh process start.
        Field listeners = EventCenter.class.getDeclaredField("listeners");
        // The listener map is private, so reflection is needed to empty it; otherwise listeners
        // registered by an earlier test's init would remain in the shared instance.
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(EventCenter.getInstance())).clear();
        ULAdvToponBanner.rootLayout = null;
        // EU traffic is off unless a test turns it on; only the consent test does, which makes
        // initialization wait for a consent answer.
        ATSDK.setEUTraffic(false);
    }

    private void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        NorroViaManager.init(game, json -> received.add(JsonObject.readFrom(json)));
        // Idling lets anything init queued on the main looper run before the first request is
        // sent.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void request(String type, String id, String action) {
        // The JSON is built by concatenation, so type, id and action must not contain quotes or
        // backslashes; the lookups below find the ad as "ULAdvTopon" + type + "_" + id, e.g.
        // Banner and b1 give ULAdvToponBanner_b1.
        NorroViaManager.callJsonRpc("{\"cmd\":\"eventShowTopon\",\"data\":{\"type\":\"" + type + "\",\"id\":\""
                + id + "\",\"action\":\"" + action + "\"}}");
        idle();
    }

    /** The states (or "code N") the game got back, then cleared. */
    private String answers() {
        StringBuilder out = new StringBuilder();
        for (JsonObject message : received) {
            assertEquals("eventShowToponAdvCallBack", message.getString("cmd", ""));
            JsonObject data = message.get("data").asObject();
            // A message with a code field is written as "code N" (with -1 if code is not an int);
            // otherwise its state is used, so states loaded and shown give "loaded shown".
            out.append(data.get("code") != null ? "code " + data.getInt("code", -1) : data.getString("state", "")).append(' ');
        }
        received.clear();
        // trim removes the trailing space, and an empty buffer gives "".
        return out.toString().trim();
    }

    private void tap(String name) {
        ArrayList<View> views = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(views, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The view must be unique; passing the name as the message makes a failure say which view
        // was missing or duplicated.
        assertEquals(name, 1, views.size());
        views.get(0).performClick();
        idle();
    }

    @Test
    public void initWithConfigAndConsentThenShowRequestsReachTheirAds() {
        // With EU traffic and consent answer 1, the first request arrives before consent settles
        // and gets code 0. The second finds the module initialized, with the configured app id and
        // key and GDPR level 1.
        ATSDK.setEUTraffic(true);
        ATSDK.setConsentAnswer(1);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        NorroViaManager.init(game, json -> received.add(JsonObject.readFrom(json)));
        // The consent page answers later: until then the module is not initialized.
        request("Inter", "i0", "show");
        assertEquals("code 0", answers());
        assertEquals("topon-app", ATSDK.getAppId());
        assertEquals("topon-key", ATSDK.getAppKey());
        assertEquals(1, ATSDK.getGDPRDataLevel(game));

        request("Inter", "i0", "show");
        assertEquals("loaded shown", answers());
        assertTrue(ULAdvTopon.getClient().getAdv("ULAdvToponInter_i0") instanceof ULAdvToponInter);
        request("Splash", "s0", "show");
        // A splash request through the RPC answers code 0 even after the module is initialized.
        assertEquals("code 0", answers());
    }

    @Test
    public void bannerShownAtBottomThenClosedWithCode1() {
        startGame();
        request("Banner", "b1", "show");
        ULAdvToponBanner banner = (ULAdvToponBanner) ULAdvTopon.getClient().getAdv("ULAdvToponBanner_b1");
        assertEquals("loaded shown", answers());
        assertEquals(View.VISIBLE, banner.container.getVisibility());
        int[] rules = ((RelativeLayout.LayoutParams) banner.container.getLayoutParams()).getRules();
        // getRules holds TRUE at each verb that was added, so these two checks pin the banner to
        // the bottom center of its parent.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);

        request("Banner", "b1", "close");
        // A close request reports the closed state followed by a separate code 1 message.
        assertEquals("closed code 1", answers());
        assertEquals(View.GONE, banner.container.getVisibility());

        // The game's activity is recreated: a banner made then goes into the new activity.
        startGame();
        request("Banner", "b3", "show");
        assertEquals("loaded shown", answers());
        ULAdvToponBanner later = (ULAdvToponBanner) ULAdvTopon.getClient().getAdv("ULAdvToponBanner_b3");
        // The container's root view equals the new activity's decor view only if the banner was
        // attached inside that activity's window.
        assertEquals(game.getWindow().getDecorView(), later.container.getRootView());
    }

    @Test
    public void bannerLoadFailureShowFailsAndRetryLoads() {
        startGame();
        // With an error set on b2 its load fails, so the show reports loadFailed and then
        // showFailed.
        ATSDK.setPlacementError("b2", "no fill");
        request("Banner", "b2", "show");
        assertEquals("loadFailed showFailed", answers());
        ATSDK.setPlacementError("b2", null);
        // Advancing virtual time 3000 ms lets the retry scheduled after the failure run; with the
        // error cleared, it only loads and does not show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("loaded", answers());
    }

    @Test
    public void interNotReadyShowFailsAndReloadsReadyShowsClosesReloads() {
        startGame();
        ATSDK.setPlacementError("i1", "no fill");
        request("Inter", "i1", "show");
        assertEquals("loadFailed showFailed", answers());
        ATSDK.setPlacementError("i1", null);
        request("Inter", "i1", "show");
        // This show still fails because no ad is ready yet, but the load it starts now succeeds,
        // hence showFailed and then loaded.
        assertEquals("showFailed loaded", answers());

        request("Inter", "i1", "show");
        assertEquals("shown", answers());
        tap("ad_close");
        // Closing a shown interstitial starts a reload, so closed is followed by loaded.
        assertEquals("closed loaded", answers());
        // The retry scheduled by the first failure was dropped by the good load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("", answers());
    }

    @Test
    public void rewardVideoRewards() {
        startGame();
        request("Video", "v1", "show");
        assertEquals("loaded shown", answers());
        tap("ad_reward");
        tap("ad_close");
        // The reward is reported before the close, in the order the two views were tapped.
        assertEquals("rewarded closed", answers());

        // A preload only loads.
        ULAdvToponVideo video = new ULAdvToponVideo("v3");
        // Built directly, outside the RPC path, to check that preloadAdv reaches the loaded state
        // without setting showing.
        video.initAdv();
        video.preloadAdv();
        idle();
        assertEquals(ULAdvObjectBase.STATE_LOADED, video.advState);
        assertFalse(video.showing);
    }

    @Test
    public void rewardVideoLoadFailureShowFails() {
        startGame();
        ATSDK.setPlacementError("v2", "no fill");
        request("Video", "v2", "show");
        assertEquals("loadFailed showFailed", answers());
    }

    @Test
    public void nativeBannerAndNativeInter() {
        startGame();
        request("NativeBanner", "n1", "show");
        // Each native show answers "loaded shown loaded": a further load follows once the ad is
        // shown.
        assertEquals("loaded shown loaded", answers());
        request("NativeInter", "n2", "show");
        assertEquals("loaded shown loaded", answers());
        ULAdvToponNativeBase inter = (ULAdvToponNativeBase) ULAdvTopon.getClient().getAdv("ULAdvToponNativeInter_n2");
        assertEquals("inter", inter.advType);
        // The interstitial's first child is centered in its FrameLayout container.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) inter.container.getChildAt(0).getLayoutParams()).gravity);
        ULAdvToponNativeBase banner = (ULAdvToponNativeBase) ULAdvTopon.getClient().getAdv("ULAdvToponNativeBanner_n1");
        assertTrue(banner instanceof ULAdvToponNativeBanner);
        assertEquals(View.VISIBLE, banner.container.getVisibility());
        ArrayList<View> close = new ArrayList<>();
        banner.container.findViewsWithText(close, "ad_close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The search is limited to the banner's own container, so an ad_close view of the native
        // interstitial in the same window can't be clicked instead.
        close.get(0).performClick();
        // Closing by its own button answers only closed, with no code 1 message like the one a
        // close request produces.
        assertEquals("closed", answers());
        assertEquals(View.GONE, banner.container.getVisibility());
    }

    @Test
    public void splashShownDismissedThenGameAfter500ms() {
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        idle();
        assertTrue(ULSplashActivity.advShowed);
        ArrayList<View> close = new ArrayList<>();
        splash.getWindow().getDecorView().findViewsWithText(close, "ad_close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        // Nothing has started 400 ms after the dismissal; after 100 ms more (500 in total) the
        // game activity has been started and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("example.GameActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashTimeoutGameStillOpens() {
        // A silent placement never answers its load, so only the splash timeout can move on;
        // finally resets it so later tests get a responsive placement.
        ATSDK.setPlacementSilent("topon-splash", true);
        try {
            ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
            idle();
            assertEquals(null, shadowOf(splash).getNextStartedActivity());
            // Within 5000 ms of virtual time the timeout fires, and the game activity starts
            // without an ad.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            assertEquals("example.GameActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

            // A splash request after a timeout shows its ad.
            ULSplashActivity.splashActivity = Robolectric.buildActivity(Activity.class).setup().get();
            ULAdvToponSplash ad = new ULAdvToponSplash("topon-splash");
            ad.initAdv();
            ad.showAdv(null);
            // The first show is still silent and gets no answer within 5000 ms; once silence is
            // lifted, a second show on the same object displays the ad, so the earlier timeout
            // does not block later shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            ATSDK.setPlacementSilent("topon-splash", false);
            ad.showAdv(null);
            idle();
            assertTrue(ad.showing);
        } finally {
            ATSDK.setPlacementSilent("topon-splash", false);
        }
    }
}
