/*
 * Derives where an ad's APK is stored: the same ad info always maps to the same file.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 广告应用下载文件位置：每条广告一个APK文件，以广告信息的MD5命名
 */
public class AdDownloadFiles {
    private static final String DIR_NAME = "tapad_download";

    public static File getFile(Context context, String adInfo) throws NoSuchAlgorithmException {
        // The MD5 is taken over UTF-8 bytes, so the name doesn't depend on the platform charset.
        byte[] digest = MessageDigest.getInstance("MD5").digest(adInfo.getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros that BigInteger drops. A digest starting 0x0a gives "0a…", not
        // "a…".
        String name = String.format("%032x", new BigInteger(1, digest));
        // The directory itself isn't created here.
        return new File(new File(context.getFilesDir(), DIR_NAME), name + ".apk");
    }
}
