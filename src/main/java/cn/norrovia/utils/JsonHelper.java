/*
 * Adds one alias to JsonUtil's typed reads.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * JsonUtil under another name.
 */
public class JsonHelper extends JsonUtil {

    /**
     * Null or a non-object value gives defaultValue.
     */
    public static JsonObject asObject(JsonValue value, JsonObject defaultValue) {
        return asJsonObject(value, defaultValue);
    }
}
