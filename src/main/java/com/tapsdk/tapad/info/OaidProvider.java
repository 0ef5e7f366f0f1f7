/*
 * Obtains the device OAID and caches it in memory and in a PreferenceStore named OaidModel. init
 * initialises OaidExtensionHelper and then loads the OAID in the background. When neither memory
 * nor preferences hold a value, fetchOaid starts at most one background attempt and returns an
 * empty string, so the value reaches callers on a later call. Each background load first tries a
 * reflective helper call and then OaidExtensionHelper.getOaid, storing any non-empty result. All
 * loads run on one single-thread scheduler. setOaid lets the host supply the value directly.
 */
package com.tapsdk.tapad.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.internal.prefs.PreferenceStore;
import com.tapsdk.tapad.internal.utils.OaidExtensionHelper;
import com.tapsdk.tapad.internal.utils.TapADLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OaidProvider {
    private static final String PREF_NAME = "OaidModel";
    private static final String PREF_KEY_OAID = "sp_oaid";
    /**
     * fetchOaid starts at most this many background attempts over the life of the instance;
     * tryTimes is never reset.
     */
    private static final int MAX_TRY_TIMES = 5;
    private static final long BASE_DELAY_MS = 1000L;
    /**
     * The delay before attempt n (counting from 0) is BASE_DELAY_MS + (n-1) × DELAY_STEP_MS.
     * Attempt 0 waits nothing, attempt 1 waits 1000 ms, 2 waits 2500 ms, 3 waits 4000 ms and 4
     * waits 5500 ms.
     */
    private static final long DELAY_STEP_MS = 1500L;

    /**
     * Schedulers.single() runs the init load and the fetch loads one after another on one shared
     * thread.
     */
    private final Scheduler scheduler;

    /**
     * Volatile so that background loads, main-thread callbacks and callers all see each other's
     * writes; null or empty means unknown.
     */
    private volatile String oaid;
    /**
     * Tracks the running fetch attempt. Null or disposed means none is running.
     */
    private volatile Disposable fetchDisposable;
    private volatile Disposable initDisposable;
    private volatile int tryTimes;

    private OaidProvider() {
        scheduler = Schedulers.single();
        fetchDisposable = null;
        initDisposable = null;
        tryTimes = 0;
    }

    public void init() {
        // A pending init is not started twice. Once it has finished, its disposable reports
        // disposed, so init may run again.
        if (initDisposable != null && !initDisposable.isDisposed()) {
            TapADLogger.w("Duplicate call init is unnecessary");
            return;
        }

        if (!PreferenceStore.isInitialized()) {
            PreferenceStore.init(AppContextHolder.context);
        }
        final PreferenceStore prefs = PreferenceStore.getInstance(PREF_NAME);
        initDisposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    // Any Throwable from the helper ends the chain in onError. The empty error
                    // consumer absorbs it, and no OAID load happens.
                    OaidExtensionHelper.init(AppContextHolder.context);
                    emitter.onNext(true);
                    emitter.onComplete();
                } catch (Throwable e) {
                    emitter.onError(e);
                }
            }
        })
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean value) throws Exception {
                        return createOaidObservable(prefs);
                    }
                }).subscribeOn(scheduler).subscribe(new Consumer<String>() {
                    // The emitted value is ignored because loadOaid has already stored any
                    // non-empty result.
                    @Override
                    public void accept(String oaid) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Synchronized so that checking fetchDisposable and tryTimes and starting an attempt happen as
     * one step. Lookups go to memory first, then preferences, then a background attempt.
     */
    public synchronized String fetchOaid() {
        TapADLogger.d("Get oaid from memory begin");
        if (!TextUtils.isEmpty(oaid)) {
            TapADLogger.d("Get oaid from memory success: (cachedOaId " + oaid + ")");
            return oaid;
        }

        if (!PreferenceStore.isInitialized()) {
            PreferenceStore.init(AppContextHolder.context);
        }
        final PreferenceStore prefs = PreferenceStore.getInstance(PREF_NAME);
        TapADLogger.d("Get oaid from sp begin");
        if (prefs != null) {
            TapADLogger.d("oaidSp not null");
            String storedOaid = prefs.getString(PREF_KEY_OAID, "");
            if (storedOaid != null && storedOaid.length() > 0) {
                // Copies the stored value into memory so later calls skip the preference read.
                oaid = storedOaid;
                TapADLogger.d("Get oaid from sp success: (cachedOaId " + oaid + ")");
                return oaid;
            }
        }

        // 查询到没有正在进行中的任务
        if (fetchDisposable == null || fetchDisposable.isDisposed()) {
            TapADLogger.w("====== OAID SDK Task start... ======, tryTimes:" + tryTimes);
            // After MAX_TRY_TIMES attempts, calls only return an empty string.
            if (tryTimes < OaidProvider.MAX_TRY_TIMES) {
                Observable<Boolean> timerTask = Observable.just(true);

                if (tryTimes > 0) {
                    // 查询到第一次不要等待
                    long delayTime = OaidProvider.BASE_DELAY_MS + ((tryTimes - 1) * OaidProvider.DELAY_STEP_MS);
                    TapADLogger.d("delayTime:" + delayTime);
                    timerTask = timerTask.delay(
                            delayTime,
                            TimeUnit.MILLISECONDS
                    );
                }
                fetchDisposable = timerTask
                        .flatMap(new Function<Boolean, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(Boolean value) throws Exception {
                                // Rechecks memory after the delay, because setOaid or the init
                                // load may have filled it meanwhile.
                                if (!TextUtils.isEmpty(oaid)) {
                                    return Observable.just(oaid);
                                } else {
                                    return createOaidObservable(prefs);
                                }
                            }
                        })
                        .subscribeOn(scheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            // Runs on the Android main thread and only logs; it checks the field
                            // rather than the emitted value.
                            @Override
                            public void accept(String oaid) throws Exception {
                                if (!TextUtils.isEmpty(OaidProvider.this.oaid)) {
                                    TapADLogger.d("====== OAID SDK Task end... ======:" + OaidProvider.this.oaid);
                                } else {
                                    TapADLogger.d("====== OAID SDK Task end... ====== get empty result");
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                TapADLogger.d("====== OAID SDK Task fail ====== " + throwable);
                            }
                        });
                // Counted when the attempt is scheduled, not when it finishes, so failed and empty
                // attempts both use up a try.
                tryTimes += 1;
            }
        } else {
            TapADLogger.d("OAID SDK Task is executing...");
        }
        // An empty string means not yet known; the attempt just started fills the cache for later
        // calls.
        return "";
    }

    public void release() {
        // do nothing
    }

    /**
     * Null or empty input is ignored. Otherwise the value replaces the in-memory one and is
     * persisted, so fetchOaid returns it at once.
     */
    public void setOaid(String oId) {
        if (oId != null && oId.length() > 0) {
            oaid = oId;
            if (!PreferenceStore.isInitialized()) {
                PreferenceStore.init(AppContextHolder.context);
            }
            final PreferenceStore prefs = PreferenceStore.getInstance(PREF_NAME);
            if (prefs != null) {
                prefs.putString(OaidProvider.PREF_KEY_OAID, oId);
            }
        }
    }

    /**
     * Returns an empty string when the class or method is absent or the call throws.
     */
    private String readOaidViaReflection() {
        try {
            @SuppressLint("PrivateApi") Class<?> oaidHelperClass = Class.forName("com.tds.tapdb.internal.OaidHelper");
            Method method = oaidHelperClass.getDeclaredMethod("getOAID", Context.class);
            method.setAccessible(true);
            return (String) method.invoke(null, AppContextHolder.context);
        } catch (Exception e) {
            TapADLogger.e(e.getMessage());
        }
        return "";
    }

    /**
     * Falls back to OaidExtensionHelper only when the reflective result is empty. A non-empty
     * result is written to the field and to preferences. Errors from both sources are swallowed,
     * so the caller may receive an empty string.
     */
    private String loadOaid(PreferenceStore prefs)
            throws TimeoutException {
        String oaid = "";
        try {
            oaid = readOaidViaReflection();
        } catch (Exception | Error e) {
            TapADLogger.e(e.toString());
        }
        try {
            if (TextUtils.isEmpty(oaid)) {
                TapADLogger.d("Get oaid by OaidExtentionHelper");
                oaid = OaidExtensionHelper.getOaid(AppContextHolder.context);
            }
            if (!TextUtils.isEmpty(oaid)) {
                this.oaid = oaid;
                if (prefs != null) {
                    prefs.putString(OaidProvider.PREF_KEY_OAID, oaid);
                }
            }
        } catch (Exception | Error e) {
        }
        return oaid;
    }

    /**
     * Deferred: loadOaid runs only at subscription time, on the subscribing scheduler.
     */
    private Observable<String> createOaidObservable(final PreferenceStore prefs) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    emitter.onNext(OaidProvider.this.loadOaid(prefs));
                    emitter.onComplete();
                } catch (Throwable e) {
                    emitter.onError(e);
                }
            }
        });
    }

    public static OaidProvider getInstance() {
        return OaidHolder.instance;
    }

    public static class OaidHolder {
        public static OaidProvider instance = new OaidProvider();
    }
}
