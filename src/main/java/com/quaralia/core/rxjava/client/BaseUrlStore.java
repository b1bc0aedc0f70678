/*
 * Holds base URLs by key in a lazily created singleton whose getInstance is synchronised; setUrl
 * overwrites any earlier URL under the same key.
 */
package com.quaralia.core.rxjava.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Base URLs by name (e.g. "oauth-rest-url").
 */
public class BaseUrlStore {
    private static BaseUrlStore instance;
    private final Map<String, String> urls = new HashMap<>();

    public static synchronized BaseUrlStore getInstance() {
        if (instance == null) {
            instance = new BaseUrlStore();
        }
        return instance;
    }

    public void setUrl(String key, String url) {
        urls.put(key, url);
    }
}
