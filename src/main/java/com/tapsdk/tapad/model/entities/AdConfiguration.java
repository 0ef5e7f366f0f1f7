/*
 * Parses the ad configuration JSON into immutable fields: feature flags, vertical and horizontal
 * default images, and a splash timeout. Missing nested objects become empty ones through object,
 * so every nested holder is still built and no field is left null.
 */
package com.tapsdk.tapad.model.entities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体的广告配置（/sdk-config/global_config 的 data）
 */
public class AdConfiguration {
    public final FeatureFlags featureFlags;
    public final DefaultImages defaultImages;
    public final long splashTimeoutDurationInMillis;

    public AdConfiguration(JSONObject json) {
        // Both nested constructors read from object(...), which is never null, so they can call
        // opt methods without null checks.
        featureFlags = new FeatureFlags(object(json, "feature_flags"));
        defaultImages = new DefaultImages(object(json, "default_images"));
        // optLong gives 0 when the key is missing or holds no number, so 0 stands for no timeout
        // sent.
        splashTimeoutDurationInMillis = json.optLong("splash_timeout_duration_in_millis");
    }

    /**
     * Gives an empty JSONObject for an absent key or a non-object value, so callers always get
     * something they can read.
     */
    private static JSONObject object(JSONObject json, String key) {
        JSONObject value = json.optJSONObject(key);
        return value != null ? value : new JSONObject();
    }

    public static class FeatureFlags {
        public final List<FeatureFlag> flags = new ArrayList<>();

        FeatureFlags(JSONObject json) {
            JSONArray array = json.optJSONArray("flags");
            // A missing "flags" array stops the loop at once and leaves the list empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject flag = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped instead of failing the whole
                // parse.
                if (flag != null) {
                    flags.add(new FeatureFlag(flag));
                }
            }
        }
    }

    public static class DefaultImages {
        public final ImageInfo verticalDefaultImageInfo;
        public final ImageInfo horizontalDefaultImageInfo;

        DefaultImages(JSONObject json) {
            verticalDefaultImageInfo = new ImageInfo(object(json, "vertical_default_image_info"));
            horizontalDefaultImageInfo = new ImageInfo(object(json, "horizontal_default_image_info"));
        }
    }

    public static class ImageInfo {
        public final String imageUrl;

        ImageInfo(JSONObject json) {
            // optString gives an empty string when "image_url" is absent.
            imageUrl = json.optString("image_url");
        }
    }
}
