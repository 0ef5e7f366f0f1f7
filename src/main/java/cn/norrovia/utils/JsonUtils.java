/*
 * Adds asString, which reads any JSON value as text.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.JsonValue;

/**
 * JsonUtil under another name.
 */
public class JsonUtils extends JsonUtil {

    /**
     * Null gives defaultValue, and strings lose their quotes.
     */
    public static String asString(JsonValue value, String defaultValue) {
        return toJsonString(value, defaultValue);
    }
}
