/*
 * Reads named string settings from the shared config object that NorroViaManager loads. Each
 * getter looks up one key with JsonUtil.getString and uses an empty string as the default, so an
 * absent key reads as "".
 */
package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

import cn.norrovia.utils.JsonUtil;

/**
 * Named values of the SDK config (the object NorroViaManager loads from assets).
 */
public class ULConfig {

    /**
     * Returns the shared object itself, so any change made through it changes the config that
     * every reader sees.
     */
    public static JsonObject getConfig() {
        return NorroViaManager.config;
    }

    public static String getGameId() {
        return JsonUtil.getString(getConfig(), "gameId", "");
    }

    /**
     * Same value as getGameId.
     */
    public static String getGameIdString() {
        return getGameId();
    }

    public static String getChannelId() {
        return JsonUtil.getString(getConfig(), "channelId", "");
    }

    public static String getCopChannelId() {
        return JsonUtil.getString(getConfig(), "copChannelId", "");
    }

    public static String getCopVersion() {
        return JsonUtil.getString(getConfig(), "copVersion", "");
    }

    public static String getCv() {
        return JsonUtil.getString(getConfig(), "cv", "");
    }

    public static String getHost() {
        return JsonUtil.getString(getConfig(), "host", "");
    }

    public static String getOnlineHost() {
        return JsonUtil.getString(getConfig(), "onlineHost", "");
    }

    public static String getServerUrl() {
        return JsonUtil.getString(getConfig(), "serverUrl", "");
    }
}
