package com.drabefen.manager.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Loads the meeting client's local settings into one shared ConfigEntity.
 */
public class ConfigService {

    private static final ConfigEntity entity = new ConfigEntity();

    /**
     * @param name the preferences file to read, or null for the app's default preferences
     */
    public static ConfigEntity loadConfig(String name, Context context) {
        SharedPreferences prefs = name == null ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(name, Context.MODE_PRIVATE);
        entity.isSaveDefaultServer = prefs.getBoolean("isSaveDefaultServer", true);
        entity.serverIp = prefs.getString("serverIp", "");
        return entity;
    }
}
