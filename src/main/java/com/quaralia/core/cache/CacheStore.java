package com.quaralia.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaralia.core.application.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one persistent key/value store (string values in SharedPreferences). A missing key
 * reads as "". Crash logs are kept in it too, one key per log: "crash_log_" + time.
 */
public class CacheStore {

    private static final String LOG_PREFIX = "crash_log_";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("cache_store", Context.MODE_PRIVATE);
    }

    public static String getValue(String key) {
        return prefs().getString(key, "");
    }

    /**
     * A null value removes the key.
     */
    public static void put(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    /**
     * The stored crash logs, each a map with "time" and "log".
     */
    public static List<Map<String, String>> getLogs() {
        List<Map<String, String>> logs = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getKey().startsWith(LOG_PREFIX)) {
                Map<String, String> log = new HashMap<>();
                log.put("time", entry.getKey().substring(LOG_PREFIX.length()));
                log.put("log", String.valueOf(entry.getValue()));
                logs.add(log);
            }
        }
        return logs;
    }

    public static void removeLog(String time) {
        remove(LOG_PREFIX + time);
    }
}
