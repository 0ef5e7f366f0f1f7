package cn.norrovia.utils;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Typed reads from minimal-json values: a null object, a missing key or a value of another type
 * gives the default. JsonHelper, JsonUtils and ULTool's getters are this class under other names.
 */
public class JsonUtil {

    private static JsonValue get(JsonObject object, String key) {
        return object == null ? null : object.get(key);
    }

    public static String getString(JsonObject object, String key, String defaultValue) {
        JsonValue value = get(object, key);
        return value != null && value.isString() ? value.asString() : defaultValue;
    }

    /** A value that is not an integer, such as 6.5, gives the default, as a missing one does. */
    public static int getInt(JsonObject object, String key, int defaultValue) {
        JsonValue value = get(object, key);
        try {
            return value != null && value.isNumber() ? value.asInt() : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getLong(JsonObject object, String key, long defaultValue) {
        JsonValue value = get(object, key);
        try {
            return value != null && value.isNumber() ? value.asLong() : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(JsonObject object, String key, boolean defaultValue) {
        JsonValue value = get(object, key);
        return value != null && value.isBoolean() ? value.asBoolean() : defaultValue;
    }

    public static JsonObject getJsonObject(JsonObject object, String key, JsonObject defaultValue) {
        return asJsonObject(get(object, key), defaultValue);
    }

    public static JsonArray getJsonArray(JsonObject object, String key, JsonArray defaultValue) {
        JsonValue value = get(object, key);
        return value != null && value.isArray() ? value.asArray() : defaultValue;
    }

    public static JsonObject getJsonObjectAt(JsonArray array, int index, JsonObject defaultValue) {
        if (array == null || index < 0 || index >= array.size()) {
            return defaultValue;
        }
        return asJsonObject(array.get(index), defaultValue);
    }

    public static JsonObject asJsonObject(JsonValue value, JsonObject defaultValue) {
        return value != null && value.isObject() ? value.asObject() : defaultValue;
    }

    public static JsonObject toJsonObject(JsonValue value, JsonObject defaultValue) {
        return asJsonObject(value, defaultValue);
    }

    /**
     * A JSON string gives its text, any other value its JSON text.
     */
    public static String toJsonString(JsonValue value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value.isString() ? value.asString() : value.toString();
    }
}
