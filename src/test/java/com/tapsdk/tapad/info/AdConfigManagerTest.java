/*
 * Robolectric tests drive AdConfigManager against the AdConfigRoutes stub server, whose failWith
 * switches between normal answers (0) and a chosen HTTP status. Each test gets a new manager built
 * through its private constructor and stored in AdConfigManager.AdConfigHolder.instance, so a
 * cached config or an error count never carries over between tests. The cases cover filling and
 * reusing the config, recovery after a malformed body, the run of server errors that marks the API
 * abnormal, and reporting of stored error logs on an RxJava scheduler.
 */
package com.tapsdk.tapad.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.internal.config.ConfigStore;
import com.tapsdk.tapad.internal.utils.HostWhitelist;
import com.tapsdk.tapad.model.entities.AdConfiguration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.AdConfigRoutes;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdConfigManagerTest {
    private AdConfigManager manager;

    @Before
    public void setUp() throws Exception {
        // The holder is static and shared by every test, so it is pointed at this test's
        // application before the routes and the manager are set up.
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        AdConfigRoutes.install();
        manager = freshManager();
    }

    @After
    public void tearDown() {
        // Restores normal stub answers so a status left by one test cannot fail the next; the
        // reset below undoes the scheduler handler that the error-report test installs.
        AdConfigRoutes.failWith(0);
        RxJavaPlugins.reset();
    }

    private static AdConfigManager freshManager() throws Exception {
        Constructor<AdConfigManager> constructor = AdConfigManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // Writing the instance into the holder makes singleton lookups return this same object, so
        // a test can swap in a new one midway, as the abnormal-API case does.
        return AdConfigManager.AdConfigHolder.instance = constructor.newInstance();
    }

    /**
     * Only the media id is set; the stub answers per id, e.g. 1002 gives a 5000 ms splash timeout
     * and 4040 gives no config at all.
     */
    private static TapAdConfig media(long id) {
        TapAdConfig config = new TapAdConfig();
        config.mMediaId = id;
        return config;
    }

    @Test
    public void fetchFillsConfigOnceThenServesItFromMemory() throws Exception {
        AdConfiguration config = manager.observeAdConfig(media(1001)).blockingFirst();

        // The getters read the fetched config, and the same fetch stores extra keys in ConfigStore
        // and adds the stub host to the private host set read below by reflection.
        assertEquals(3000L, manager.getSplashTimeoutMillis());
        assertTrue(manager.getVerticalDefaultImageUrl().endsWith("/default_vertical.png"));
        assertTrue(manager.getHorizontalDefaultImageUrl().endsWith("/default_horizontal.png"));
        assertEquals(Integer.valueOf(30), ConfigStore.getInstance().get("splash_cache_count", Integer.class, -1));
        assertEquals("30s", ConfigStore.getInstance().get("splash_cache_ttl", String.class, ""));
        java.lang.reflect.Field hosts = HostWhitelist.class.getDeclaredField("hosts");
        hosts.setAccessible(true);
        assertTrue(((java.util.Set<?>) hosts.get(HostWhitelist.getInstance())).contains("127.0.0.1"));

        // With every request now answered 500, getting the same instance back shows the second
        // call is served from memory.
        AdConfigRoutes.failWith(500);
        assertSame(config, manager.fetchAdConfigSync(media(1001)));
    }

    @Test
    public void aConfigWithoutTheHostWhitelistFlagIsFetched() throws Exception {
        // Clearing the store's private map drops every saved key, including any flag an earlier
        // fetch left, before fetching.
        java.lang.reflect.Field values = ConfigStore.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<?, ?>) values.get(ConfigStore.getInstance())).clear();
        assertEquals(5000L, manager.fetchAdConfigSync(media(1002)).splashTimeoutDurationInMillis);
    }

    @Test
    public void aFetchThatThrowsDoesNotHoldUpTheNextOne() throws Exception {
        AdConfigRoutes.failWith(200); // a 200 answer whose body is plain text, not JSON
        try {
            manager.fetchAdConfigSync(media(1001));
            fail();
        } catch (JSONException expected) {
        }
        // The next fetch must succeed within two seconds, so the thrown JSONException must not
        // leave the manager waiting on the failed request.
        AdConfigRoutes.failWith(0);
        long start = System.currentTimeMillis();
        assertNotNull(manager.fetchAdConfigSync(media(1001)));
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void threeServerErrorsInARowMarkTheApiAbnormalButClientErrorsDoNot() throws Exception {
        // Before any fetch the getters fall back to -1 and an empty string.
        assertEquals(-1L, manager.getSplashTimeoutMillis());
        assertEquals("", manager.getVerticalDefaultImageUrl());
        AdConfigRoutes.failWith(503);
        // Two 503s plus the 4040 case leave the 1001 fetch working, so the client-side failure
        // does not extend the run of server errors.
        assertNull(manager.fetchAdConfigSync(media(1001)));
        assertNull(manager.fetchAdConfigSync(media(1001)));
        AdConfigRoutes.failWith(0);
        assertNull(manager.fetchAdConfigSync(media(4040)));
        assertNotNull(manager.fetchAdConfigSync(media(1001)));

        // A new manager starts the count again; three 502s in a row mark the API abnormal, and
        // afterwards fetches return null although the stub answers normally.
        manager = freshManager();
        AdConfigRoutes.failWith(502);
        for (int i = 0; i < 3; i++) {
            assertNull(manager.fetchAdConfigSync(media(1001)));
        }
        AdConfigRoutes.failWith(0);
        assertNull(manager.fetchAdConfigSync(media(1001)));
    }

    @Test
    public void storedErrorLogsAreReportedAndTheStoreIsCleared() throws Exception {
        AdConfigRoutes.failWith(503);
        manager.fetchAdConfigSync(media(1001));
        // The failed fetch left its error log in files/tapad_logs; the added non-JSON file makes
        // two entries.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tapad_logs");
        try (FileWriter writer = new FileWriter(new File(dir, "broken.log"))) {
            writer.write("not json");
        }
        List<String> paths = new ArrayList<>();
        for (File file : dir.listFiles()) {
            paths.add(file.getPath());
        }
        assertEquals(2, paths.size());

        TestScheduler scheduler = new TestScheduler();
        // New-thread tasks now go to the TestScheduler, so the report work runs only at
        // triggerActions; the file still existing before that shows nothing ran early.
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> scheduler);
        manager.reportErrorsAsync(paths);
        assertTrue(new File(paths.get(0)).exists());
        scheduler.triggerActions();

        // Only the parsable log yields an "error report:" line under tag TapAD, yet afterwards
        // both files are deleted, the broken one included.
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapAD")) {
            if (item.msg.startsWith("error report:")) {
                reports++;
                assertTrue(item.msg, item.msg.contains("\"media_id\":\"1001\""));
            }
        }
        assertEquals(1, reports);
        assertFalse(new File(paths.get(0)).exists());
        assertEquals(0, dir.listFiles().length);
    }
}
