/*
 * Keeps the set of hosts allowed for network requests, swapped whole on each config update.
 */
package com.tapsdk.tapad.internal.utils;

import org.json.JSONArray;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 网络请求域名白名单，由配置下发
 */
public class HostWhitelist {
    /**
     * Starts empty. Readers get one complete set, never one being filled.
     */
    private volatile Set<String> hosts = Collections.emptySet();

    private HostWhitelist() {
    }

    public static HostWhitelist getInstance() {
        return Holder.instance;
    }

    /**
     * Replaces the list with the array's non-empty strings.
     */
    public void update(JSONArray array) {
        Set<String> newHosts = new HashSet<>();
        // Duplicates collapse into one entry, and an empty array clears the list.
        for (int i = 0; i < array.length(); i++) {
            String host = array.optString(i);
            if (host.length() > 0) {
                newHosts.add(host);
            }
        }
        // A single volatile write publishes the new set to other threads at once.
        hosts = newHosts;
    }

    private static class Holder {
        private static final HostWhitelist instance = new HostWhitelist();
    }
}
