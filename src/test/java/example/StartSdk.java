/*
 * Walks through the SDK launch as a device would and prints each step; it asserts nothing, so the
 * printed lines are the result. It installs the email and buy-quantity routes on the test server
 * and sets a device user. It then shows the splash ad, clicks the ad's close view, advances 500 ms
 * and builds the game activity that the launcher started. Finally it prints config and module
 * state, sends two commands and polls the static GameActivity.received list for answers.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taptap.sdk.login.TapTapLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.launch.ULSplashActivity;
import stubserver.BuyQuantityRoutes;
import stubserver.EmailRoutes;

/**
 * Starts the SDK under Robolectric as a device would and prints the steps:
 * mvn -B -q test -Dtest=StartSdk
 */
@RunWith(RobolectricTestRunner.class)
public class StartSdk {

    @Test
    public void start() throws Exception {
        EmailRoutes.install();
        BuyQuantityRoutes.install();
        TapTapLogin.setDeviceUser("player-1", "Player One");
        System.out.println("application created: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", application hooks: " + ULApplication.applicationCallbacks.size());

        // setup() runs create through resume. The idle that follows lets the ad answer posted on
        // the main looper arrive and show.
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        // The configured splash ad shows; the player closes it and the game opens 500 ms later.
        ShadowLooper.idleMainLooper();
        System.out.println("splash ad shown: " + ULSplashActivity.advShowed);
        java.util.ArrayList<android.view.View> close = new java.util.ArrayList<>();
        // The close view is found by its content description "ad_close". close.get(0) throws if no
        // such view exists, so a splash without a shown ad stops the run here.
        splash.getWindow().getDecorView().findViewsWithText(close, "ad_close", android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        // Moving the looper clock 500 ms forward runs the delayed launch of the game.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("launcher opens: " + next.getComponent().getClassName());

        // The launched class is loaded by the name in the intent. asSubclass throws
        // ClassCastException unless that class extends GameActivity, and the intent is passed on
        // so the activity gets its extras.
        GameActivity game = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(GameActivity.class), next).setup().get();
        System.out.println("configured modules: " + NorroViaManager.config.get("modules"));
        for (ULModuleBase module : NorroViaManager.modules) {
            System.out.println("module initialised: " + module.getClass().getSimpleName());
        }
        // Prints true when the manager's recorded game activity is the instance just built.
        System.out.println("game activity opened: " + (NorroViaManager.getGameActivity() == game));
        System.out.println("module info: " + NorroViaManager.getModuleInfo());

        game.send("{\"cmd\":\"eventOnUserLogin\",\"data\":{\"fromGame\":true,\"userData\":\"start\"}}");
        game.send("{\"cmd\":\"/c/getUserEmail\",\"data\":{\"userId\":\"u1\",\"userData\":\"start\"}}");
        // Answers can come after posted work, so this idles and sleeps up to 100 rounds of 50 ms
        // (about 5 s) until two answers are there. The count is printed, not checked, so a short
        // count does not fail the run.
        for (int i = 0; i < 100 && GameActivity.received.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        System.out.println("game received " + GameActivity.received.size() + " answers");
    }
}
