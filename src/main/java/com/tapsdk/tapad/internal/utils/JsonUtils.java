/*
 * Flattens the top level of a JSON object into a string map. Each value is read with optString, so
 * numbers and booleans become text, and the HashMap keeps no key order.
 */
package com.tapsdk.tapad.internal.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON工具
 */
public class JsonUtils {

    /**
     * Each top-level value as its string form.
     */
    public static Map<String, String> toStringMap(JSONObject jsonObject) {
        // A new map is built on every call, so later changes to the JSON object do not reach it.
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }
}
