package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.network.HttpClient;

import java.util.HashMap;
import java.util.Map;

import cn.norrovia.R;

/**
 * Hands out one HttpClient per name. The base URL is the setting tapad_api_base_url
 * (res/values/strings_tapad.xml).
 */
public class HttpClientFactory {
    /**
     * Keyed by the name passed to getClient.
     */
    private final Map<String, HttpClient> clients = new HashMap<>();

    private HttpClientFactory() {
    }

    public static HttpClientFactory getInstance() {
        return Holder.instance;
    }

    /**
     * Reuses one client per name, and the name becomes that client's User-Agent.
     * AppContextHolder.context must be set before a new name is requested.
     */
    public synchronized HttpClient getClient(String name) {
        HttpClient client = clients.get(name);
        if (client == null) {
            client = new HttpClient(AppContextHolder.context.getString(R.string.tapad_api_base_url), name);
            clients.put(name, client);
        }
        return client;
    }

    /**
     * Holder class: the instance is made on first getInstance, and class loading makes that
     * thread-safe.
     */
    private static class Holder {
        private static final HttpClientFactory instance = new HttpClientFactory();
    }
}
