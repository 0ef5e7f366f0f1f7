/*
 * Singleton holding payment settings: the API host, the web portal base and a logging flag. Both
 * URL getters ask TapTapKit.INSTANCE.isRND() on every call and return the RND value when it is
 * true, otherwise the RELEASE value. The result therefore follows that flag at call time rather
 * than being fixed once.
 */
package com.taptap.payment.protocol.config;

import androidx.annotation.Keep;

import com.taptap.sdk.kit.internal.TapTapKit;

import org.jetbrains.annotations.NotNull;

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
public final class TapPaymentConfig {

    public static final class BaseApiUrlPath {
        public static final BaseApiUrlPath INSTANCE = new BaseApiUrlPath();
        @NotNull
        public static final String RND = "gateway.test.example";
        /**
         * API values carry no scheme, unlike the web values, which include https.
         */
        @NotNull
        public static final String RELEASE = "gateway.release.example";

        private BaseApiUrlPath() {
        }

    }

    public static final class BaseWebUrlPath {
        public static final BaseWebUrlPath INSTANCE = new BaseWebUrlPath();
        @NotNull
        public static final String RND = "https://portal.test.example";
        @NotNull
        public static final String RELEASE = "https://portal.release.example";

        private BaseWebUrlPath() {
        }

    }

    public static final TapPaymentConfig INSTANCE = new TapPaymentConfig();

    /**
     * Static, so every user of INSTANCE shares one flag, which starts false until setEnableLog is
     * called.
     */
    private static boolean enableLog;

    private TapPaymentConfig() {
    }

    @NotNull
    public final String getApiUrl() {
        if (TapTapKit.INSTANCE.isRND()) {
            return BaseApiUrlPath.RND;
        }
        return BaseApiUrlPath.RELEASE;
    }

    @NotNull
    public final String getWebUrl() {
        if (TapTapKit.INSTANCE.isRND()) {
            return BaseWebUrlPath.RND;
        }
        return BaseWebUrlPath.RELEASE;
    }

    public final boolean getEnableLog() {
        return enableLog;
    }

    public final void setEnableLog(boolean enableLog) {
        TapPaymentConfig.enableLog = enableLog;
    }
}
