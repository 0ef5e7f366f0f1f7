/*
 * Persists a single UninstalledAdInfo record under a fixed key so the ad can be retrieved later
 * while its app is still not installed. On save the record is Parcel-marshalled and
 * Base64-encoded; on read it is decoded. getUninstalledAdInfo then resolves the package name of
 * the downloaded APK and returns the record only if that package is not installed.
 */
package com.tapsdk.tapad.info;

import android.util.Base64;

import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.internal.AdDownloadFiles;
import com.tapsdk.tapad.internal.storage.DefaultKeyValueStore;
import com.tapsdk.tapad.internal.storage.KeyValueStore;
import com.tapsdk.tapad.internal.tracker.experiment.parcel.ParcelUtils;
import com.tapsdk.tapad.internal.utils.ApkUtils;
import com.tapsdk.tapad.internal.utils.PackageUtils;
import com.tapsdk.tapad.model.entities.UninstalledAdInfo;

import java.io.File;

/**
 * 缓存未安装的广告信息
 */
public class UninstalledAdStore {


    private static final String STORAGE_KEY = "uninstalled_ad_info";
    /**
     * Bound to whatever AppContextHolder.context holds when this class is first initialised.
     */
    private static final KeyValueStore store = new DefaultKeyValueStore(AppContextHolder.context);

    public static void clearUninstalledAdInfo() {
        store.remove(STORAGE_KEY);
    }

    /**
     * Overwrites any previously saved record, so only one is ever kept.
     */
    public static void saveUninstalledAdInfo(UninstalledAdInfo info) {
        byte[] parcelBytes = ParcelUtils.marshall(info);
        store.put(
                STORAGE_KEY,
                Base64.encodeToString(parcelBytes, Base64.DEFAULT)
        );
    }

    public static String getStoredInfo() {
        return store.get(STORAGE_KEY);
    }

    public static UninstalledAdInfo getUninstalledAdInfo() {
        String value = getStoredInfo();
        try {
            if (value != null && value.length() > 0) {
                // A failure anywhere in decoding, file lookup or the install check is caught below
                // and yields null.
                UninstalledAdInfo info = ParcelUtils.unmarshall(
                        Base64.decode(value, Base64.DEFAULT),
                        UninstalledAdInfo.CREATOR
                );
                File apkFile = AdDownloadFiles.getFile(AppContextHolder.context, info.adInfo);
                String packageName = ApkUtils.getPackageName(AppContextHolder.context, apkFile);
                // 广告应用未安装时返回广告信息
                if (!PackageUtils.isInstalled(AppContextHolder.context, packageName)) {
                    return info;
                }
            }
        } catch (Throwable throwable) {
            return null;
        }
        return null;
    }
}
