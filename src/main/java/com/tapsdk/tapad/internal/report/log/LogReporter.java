/*
 * Turns a Params record into JSON and hands it to LogStore for saving. Params gathers string
 * fields through chained setters, and report copies them and adds the channel's name.
 */
package com.tapsdk.tapad.internal.report.log;

import com.tapsdk.tapad.internal.utils.TapADLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a log record of a channel into LogStore, where it waits until the stored logs are sent.
 */
public class LogReporter {

    public static void report(LogChannel channel, Params params) {
        try {
            // A copy made through JSON text, so later setter calls on the same Params don't change
            // the saved record.
            JSONObject record = new JSONObject(params.values.toString());
            // Only the channel's name is added, not its media id.
            record.put("channel", channel.name);
            LogStore.getInstance().save(record);
        } catch (JSONException e) {
            // The record is then dropped.
            TapADLogger.e("log report fail: " + e.getMessage());
        }
    }

    /**
     * Every value is stored as a string. For example, setCount(3) stores "3".
     */
    public static class Params {
        final JSONObject values = new JSONObject();

        public Params setMediaId(String mediaId) {
            return set("media_id", mediaId);
        }

        public Params setCount(int count) {
            return set("count", String.valueOf(count));
        }

        public Params setVersionCode(String versionCode) {
            return set("version_code", versionCode);
        }

        public Params setVersionName(String versionName) {
            return set("version_name", versionName);
        }

        public Params setLevel(String level) {
            return set("level", level);
        }

        /**
         * In org.json, a null value removes the key, so an unset or null field is absent from the
         * record.
         */
        private Params set(String key, String value) {
            try {
                values.put(key, value);
            } catch (JSONException ignore) {
            }
            return this;
        }
    }
}
