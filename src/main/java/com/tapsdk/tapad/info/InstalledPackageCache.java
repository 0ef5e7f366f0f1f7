/*
 * Keeps an in-memory list of installed package names that can be read concurrently. The list is
 * loaded on demand from the PackageManager and patched as packages are added or removed.
 * observePackages refreshes the QUERY_ALL_PACKAGES permission state and runs
 * loadInstalledPackageNames only when force refresh is requested. That loader returns the cache if
 * it is non-empty. Otherwise it collects non-system packages and, if none are found, falls back to
 * loadAllPackageNames, which uses DeviceUtils.queryActivities. Each loader marks a load in
 * progress with loadLatch, so concurrent callers can wait up to two seconds. The getters return
 * the shared list or an empty fallback and never start a load.
 */
package com.tapsdk.tapad.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.internal.install.PackageRecorder;
import com.tapsdk.tapad.internal.utils.DeviceUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 缓存当前应用安装列表
 */
public class InstalledPackageCache {

    private static final String PERMISSION_QUERY_ALL = "android.permission.QUERY_ALL_PACKAGES";
    private static final long AWAIT_TIMEOUT_MS = 2 * 1000L;

    /**
     * Shared by every caller of getPackageNames and getEmptyList, so anything added to it would be
     * visible to all of them.
     */
    private static final List<String> emptyList = new ArrayList<>();

    private volatile CountDownLatch loadLatch;
    /**
     * Copy-on-write, so readers can iterate while add and remove run. The loaders replace the
     * whole list instead of mutating it, so a reference a caller already holds can go stale.
     */
    private volatile CopyOnWriteArrayList<String> packageNames = new CopyOnWriteArrayList<>();
    /**
     * Written only by refreshQueryPermission. It stays false if no context is available or the
     * check throws.
     */
    private volatile boolean hasQueryPermission = false;
    /**
     * Records the flag passed to the most recent observePackages call.
     */
    private volatile boolean forceRefresh = false;

    private InstalledPackageCache() {
    }

    /**
     * 是否已有包名列表
     */
    public boolean hasPackageNames() {
        return packageNames != null && packageNames.size() > 0;
    }

    /**
     * 是否可查询应用列表
     */
    public boolean hasQueryAllPermission() {
        return hasQueryPermission;
    }

    /**
     * 手动添加包名
     */
    public void addPackageName(String packageName) {
        // PackageRecorder always receives the name. Only non-empty names are cached, and a name
        // already present is appended a second time.
        PackageRecorder.add(packageName);
        if (packageNames == null) {
            packageNames = new CopyOnWriteArrayList<>();
        }
        if (packageName != null && packageName.length() > 0) {
            packageNames.add(packageName);
        }
    }

    /**
     * 移除包名
     */
    public void removePackageName(String packageName) {
        if (packageNames != null && packageName != null && packageName.length() > 0) {
            // CopyOnWriteArrayList.remove drops only the first occurrence, so a name that was
            // added twice leaves one copy behind.
            packageNames.remove(packageName);
        }
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    /**
     * 加载已安装的非系统应用包名
     */
    public List<String> loadInstalledPackageNames() throws TimeoutException {
        synchronized (AdConfigManager.class) {
            // An empty list counts as not loaded and triggers a fresh load.
            if (packageNames != null && packageNames.size() > 0) {
                return packageNames;
            }

            if (loadLatch != null) {
                try {
                    // Returns the other load's result if it finished within two seconds. On
                    // timeout the code falls through and loads again, while an interrupt is
                    // reported as a TimeoutException.
                    if (loadLatch.await(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                        return packageNames;
                    }
                } catch (Exception ignore) {
                    throw new TimeoutException("get install list timeout");
                }
            }
            loadLatch = new CountDownLatch(1);
            //try fetch
            List<PackageInfo> packageInfos = DeviceUtils.getInstalledPackages(AppContextHolder.context);
            Set<String> newPackageSet = new HashSet<>();
            for (PackageInfo packageInfo : packageInfos) {
                //非系统应用
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    newPackageSet.add(packageInfo.packageName);
                }
            }
            packageNames = new CopyOnWriteArrayList<>(newPackageSet);
            loadLatch.countDown();
            loadLatch = null;
            // An empty result falls through to loadAllPackageNames. The latch has already been
            // cleared, so that method does not wait on it.
            if (packageNames.size() != 0) {
                return packageNames;
            }
            //加载默认activity的
            return loadAllPackageNames();
        }
    }

    /**
     * Stores the refresh flag and recomputes hasQueryPermission. It is true when the permission is
     * granted, or whenever SDK_INT is at or below Q (API 29), since package visibility filtering
     * only starts at API 30.
     */
    private void refreshQueryPermission(boolean enableForceRefresh) {
        this.forceRefresh = enableForceRefresh;
        try {
            if (AppContextHolder.context != null) {
                Context context = AppContextHolder.context;
                int permResult = context.getPackageManager().checkPermission(PERMISSION_QUERY_ALL, context.getPackageName());
                hasQueryPermission = permResult == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;
            }
        } catch (Exception ignore) {

        }
    }

    public static InstalledPackageCache getInstance() {
        return PackageCacheHolder.instance;
    }

    /**
     * Uses the same load-once pattern as loadInstalledPackageNames but locks on
     * InstalledPackageCache.class. It returns the result even when that result is empty.
     */
    private List<String> loadAllPackageNames() throws TimeoutException {
        synchronized (InstalledPackageCache.class) {
            if (packageNames != null && packageNames.size() > 0) {
                return packageNames;
            }

            if (loadLatch != null) {
                try {
                    if (loadLatch.await(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                        return packageNames;
                    }
                } catch (Exception ignore) {
                    throw new TimeoutException("get all package list timeout");
                }
            }
            loadLatch = new CountDownLatch(1);
            //try fetch
            List<ResolveInfo> resolveInfos = DeviceUtils.queryActivities(AppContextHolder.context);
            Set<String> newPackageSet = new HashSet<>();
            for (ResolveInfo resolveInfo : resolveInfos) {
                // Keeps every package that owns a returned activity, system packages included.
                newPackageSet.add(resolveInfo.activityInfo.packageName);
            }
            packageNames = new CopyOnWriteArrayList<>(newPackageSet);
            loadLatch.countDown();
            loadLatch = null;
            return packageNames;
        }
    }

    /**
     * 应用安装列表，为集合无序
     */
    public List<String> getPackageNames() {
        // Returns the live cached list, not a copy.
        if (packageNames != null) {
            return packageNames;
        }
        return emptyList;
    }

    /**
     * 应用安装数组，为数组无序
     */
    public String[] getPackageNamesArray() {
        // Returns a snapshot array, or a new empty array when nothing is cached.
        if (packageNames != null && packageNames.size() != 0) {
            String[] result = new String[packageNames.size()];
            packageNames.toArray(result);
            return result;
        }
        return new String[0];
    }

    /**
     * Each subscription refreshes the permission state. With enableForceRefresh false it emits the
     * shared empty list and leaves the cache alone. Otherwise it may block in
     * loadInstalledPackageNames, and a TimeoutException from there becomes onError.
     */
    public Observable<List<String>> observePackages(final boolean enableForceRefresh) {
        return Observable.create(
                new ObservableOnSubscribe<List<String>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                        refreshQueryPermission(enableForceRefresh);
                        emitter.onNext(
                                enableForceRefresh ? loadInstalledPackageNames() : getEmptyList()
                        );
                        emitter.onComplete();
                    }
                }
        );
    }

    /**
     * 空列表用来做safe
     */
    public static List getEmptyList() {
        return emptyList;
    }

    public static class PackageCacheHolder {
        public static InstalledPackageCache instance = new InstalledPackageCache();
    }
}
