/*
 * Records package names installed while the app runs, in install order.
 */
package com.tapsdk.tapad.internal.install;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 记录运行期间新安装的应用包名
 */
public class PackageRecorder {
    /**
     * LinkedHashSet keeps the first-seen order and ignores duplicates.
     */
    private static final Set<String> packages = new LinkedHashSet<>();

    public static synchronized void add(String packageName) {
        // Null and empty names are skipped.
        if (packageName != null && packageName.length() > 0) {
            packages.add(packageName);
        }
    }
}
