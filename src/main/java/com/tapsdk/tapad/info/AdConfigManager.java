/*
 * Fetches the SDK's global ad configuration over HTTP and caches it in memory, then serves cached
 * fields such as the default image URLs and the splash timeout. fetchAdConfigSync is the core
 * path. Under a class-wide lock it returns the cached value, or it posts the media id, stores the
 * response, copies feature flags into ConfigStore, refreshes the host whitelist and reports a log
 * entry. observeAdConfig wraps that call in an Observable. Repeated 5xx failures set an
 * apiAbnormal flag, after which every fetch returns the cached value, possibly null, without a
 * request. reportErrorsAsync separately replays stored error files on a new thread.
 */
package com.tapsdk.tapad.info;

import com.tapsdk.tapad.HttpClientFactory;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.exceptions.ExceptionReporter;
import com.tapsdk.tapad.internal.config.ConfigStore;
import com.tapsdk.tapad.internal.network.ApiResponse;
import com.tapsdk.tapad.internal.network.HttpClient;
import com.tapsdk.tapad.internal.network.exception.HttpStatusException;
import com.tapsdk.tapad.internal.network.type.ResponseType;
import com.tapsdk.tapad.internal.report.log.LogChannel;
import com.tapsdk.tapad.internal.report.log.LogReporter;
import com.tapsdk.tapad.internal.report.log.LogStore;
import com.tapsdk.tapad.internal.report.log.io.FileUtils;
import com.tapsdk.tapad.internal.utils.HostWhitelist;
import com.tapsdk.tapad.internal.utils.JsonUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdConfiguration;
import com.tapsdk.tapad.model.entities.FeatureFlag;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ad配置管理类
 * @noinspection all
 */
public class AdConfigManager {

    /**
     * Upper bound on waiting for configLatch when another fetch is already in flight.
     */
    private static final long AWAIT_TIMEOUT_MS = 2 * 1000L;
    /**
     * Counts consecutive 5xx failures. It is reset to 0 after any request that does not throw
     * HttpStatusException, and when it reaches 3 it sets apiAbnormal.
     */
    private final AtomicInteger errorCount = new AtomicInteger(0);

    /**
     * Only ever set to true, so once tripped it stays tripped for the life of the singleton.
     */
    private volatile boolean apiAbnormal = false;
    /**
     * Stays null until a response with non-null data arrives; the getters read it without taking
     * the lock.
     */
    private volatile AdConfiguration config = null;
    /**
     * Non-null only while a fetch is running; the finally block counts it down and clears it.
     */
    private volatile CountDownLatch configLatch;

    /**
     * Reads each file as UTF-8 JSON and flattens it to a string map, then passes non-empty maps to
     * ExceptionReporter. Unreadable or malformed files produce an empty map and are skipped. The
     * whole LogStore is cleared afterwards, whatever was reported, and the constant 0 return lets
     * the method serve as a Callable.
     */
    private int reportStoredErrors(List<String> paths) {
        for (String path : paths) {
            String content = FileUtils.readText(new File(path), "utf-8");
            Map<String, String> paramsMap = new HashMap<>();
            try {
                paramsMap = JsonUtils.toStringMap(new JSONObject(content));
            } catch (Exception ignore) {
            }
            if (!paramsMap.isEmpty()) {
                ExceptionReporter.report(paramsMap, false);
            }
        }
        LogStore.getInstance().clear();
        return 0;
    }

    /**
     * Returns the cached config, or fetches it when nothing is cached. IOException and
     * JSONException from the request propagate to the caller. HttpStatusException is logged,
     * counted and swallowed, so the method then returns the still-null config.
     */
    public AdConfiguration fetchAdConfigSync(TapAdConfig adConfig) throws IOException, JSONException, HttpStatusException {
        TapADLogger.d("queryAdConfigurationSync");

        // InstalledPackageCache.loadInstalledPackageNames locks on this same monitor, so a config
        // fetch and that package load never run at the same time.
        synchronized (AdConfigManager.class) {
            if (apiAbnormal) {
                TapADLogger.e("configuration api is abnormal");
                return config;
            }

            if (config == null) {
                if (configLatch != null) {
                    try {
                        // If another fetch finishes within 2 s, its result is returned, even if
                        // still null. On timeout the code falls through and starts its own fetch.
                        // An interrupt returns whatever is cached.
                        if (configLatch.await(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                            return config;
                        }
                    } catch (Exception ignore) {
                        return config;
                    }
                }
                configLatch = new CountDownLatch(1);
                HttpClient httpClient = HttpClientFactory.getInstance().getClient("TapAdSDK");
                Map<String, String> query = new HashMap<>();
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "text/plain; charset=utf-8");
                JSONObject body = new JSONObject();
                // The body carries only the media id, and the query map stays empty.
                body.put("media_id", adConfig.mMediaId);
                try {
                    ApiResponse<AdConfiguration> response = httpClient.request(
                            new ResponseType<ApiResponse<AdConfiguration>>() {
                            },
                            "/sdk-config/global_config",
                            query,
                            headers,
                            body
                    );
                    // A null response or null data leaves config null, but it still counts as
                    // success below and resets errorCount.
                    if (response != null && response.data != null) {
                        this.config = response.data;
                        if (config.featureFlags != null && config.featureFlags.flags.size() > 0) {
                            applyFeatureFlags(config.featureFlags.flags);
                        }
                        // The whitelist is read after the flags are applied, so a
                        // net_host_whitelist flag in this same response takes effect at once. A
                        // missing key falls back to an empty JSON array.
                        String whitelist = ConfigStore.getInstance().get("net_host_whitelist", String.class, "[]");
                        HostWhitelist.getInstance().update(new JSONArray(whitelist));
                        LogReporter.report(
                                LogChannel.of(adConfig, "error"),
                                new LogReporter.Params()
                                        .setMediaId("" + adConfig.mMediaId)
                                        .setCount(1)
                                        .setVersionCode("31603029")
                                        .setVersionName("3.16.3.29")
                                        .setLevel("error")
                        );
                        TapADLogger.d("configuration fetched from network success");
                    }
                    // 成功重置错误记数
                    errorCount.set(0);
                } catch (HttpStatusException throwable) {
                    TapADLogger.e("configuration fetched from network fail status code:" + throwable.statusCode);
                    LogReporter.report(
                            LogChannel.of(adConfig, "error"),
                            new LogReporter.Params()
                                    .setMediaId("" + adConfig.mMediaId)
                                    .setCount(1)
                                    .setVersionCode("31603029")
                                    .setVersionName("3.16.3.29")
                                    .setLevel("error")
                    );
                    // Only 5xx statuses count. For example, 500, 503 and 502 in a row bring
                    // errorCount to 3 and set apiAbnormal, while a 404 is logged and reported but
                    // leaves the count unchanged.
                    if (throwable.statusCode >= 500 && throwable.statusCode < 600) {
                        // 服务端错误累计三次后标记接口异常
                        if (errorCount.addAndGet(1) >= 3) {
                            apiAbnormal = true;
                        }
                    }
                } finally {
                    // Runs on every outcome, including a propagated IOException, so waiters are
                    // released and the next caller sees no fetch in flight.
                    configLatch.countDown();
                    configLatch = null;
                }
            } else {
                TapADLogger.d("configuration got from memory cache");
            }
            return config;


        }


    }

    public AdConfiguration getConfig() {
        return config;
    }

    /**
     * Stores each flag in ConfigStore under its name. A value that parses as an int is stored as
     * that int, so "30" becomes 30; any other value is stored as the raw string. Flags with an
     * empty name or value are skipped.
     */
    private void applyFeatureFlags(List<FeatureFlag> flags) {
        for (int i = 0; i < flags.size(); i++) {
            FeatureFlag flag = flags.get(i);
            if (flag.name.length() > 0 && flag.value.length() > 0) {
                try {
                    int intValue = Integer.parseInt(flag.value);
                    ConfigStore.getInstance().put(flag.name, intValue);
                } catch (Exception e) {
                    ConfigStore.getInstance().put(flag.name, flag.value);
                }
            }
        }
    }

    /**
     * Cold Observable. The blocking fetch runs once per subscription on the subscriber's
     * scheduler, and exceptions thrown by fetchAdConfigSync are delivered as onError.
     */
    public Observable<AdConfiguration> observeAdConfig(final TapAdConfig adConfig) {
        return Observable.create(new ObservableOnSubscribe<AdConfiguration>() {
            @Override
            public void subscribe(ObservableEmitter<AdConfiguration> emitter) throws Exception {
                emitter.onNext(
                        fetchAdConfigSync(adConfig)
                );
                emitter.onComplete();
            }
        });
    }

    /**
     * 配置的竖屏默认图片地址
     */
    public String getVerticalDefaultImageUrl() {
        // Returns an empty string until a config has been cached; the horizontal getter below
        // follows the same rule.
        if (config != null) {
            return config.defaultImages.verticalDefaultImageInfo.imageUrl;
        }
        return "";
    }

    /**
     * 配置的横屏默认图片地址
     */
    public String getHorizontalDefaultImageUrl() {
        if (config != null) {
            return config.defaultImages.horizontalDefaultImageInfo.imageUrl;
        }
        return "";
    }

    /**
     * The holder class creates the single instance when it is first accessed.
     */
    public static AdConfigManager getInstance() {
        return AdConfigHolder.instance;
    }

    /**
     * Fire-and-forget. The files are processed on a newly created thread, and no result or error
     * consumer is attached.
     */
    public void reportErrorsAsync(List<String> paths) {
        Observable.fromCallable(
                () -> reportStoredErrors(paths)
        ).subscribeOn(Schedulers.newThread()).subscribe();
    }

    /**
     * Returns -1 while no config is cached.
     */
    public long getSplashTimeoutMillis() {
        if (config != null) {
            return config.splashTimeoutDurationInMillis;
        }
        return -1;
    }

    private AdConfigManager() {
    }

    public static class AdConfigHolder {
        public static AdConfigManager instance = new AdConfigManager();
    }
}
