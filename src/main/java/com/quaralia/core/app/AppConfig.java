package com.quaralia.core.app;

/**
 * Fixed keys of the framework's cached settings.
 */
public class AppConfig {

    /**
     * CacheStore key whose value (the message channel id) tags message notifications.
     */
    public static String getCacheKey() {
        return "message-channel-id";
    }
}
