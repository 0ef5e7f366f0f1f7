/*
 * Holds one server flag as a name and value pair; either is empty when its key is missing.
 */
package com.tapsdk.tapad.model.entities;

import org.json.JSONObject;

/**
 * 服务端下发的开关项
 */
public class FeatureFlag {
    public final String name;
    public final String value;

    public FeatureFlag(JSONObject json) {
        name = json.optString("name");
        value = json.optString("value");
    }
}
