/*
 * Keeps one static ConfigEntity that loadConfig overwrites field by field and
 * getConfigEntityInstance hands out, so every caller shares the same object. Callers change its
 * video fields directly and then call saveConfig to store them. The server fields are read here
 * but never written back.
 */
package com.drabefen.manager.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Loads the meeting client's local settings into one shared ConfigEntity, and saves its video
 * settings.
 */
public class ConfigService {

    /**
     * Loads replace fields in place, so references taken earlier see the reloaded values.
     */
    private static final ConfigEntity entity = new ConfigEntity();

    /**
     * @param name the preferences file to read, or null for the app's default preferences
     */
    public static ConfigEntity loadConfig(String name, Context context) {
        SharedPreferences prefs = name == null ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // These defaults match the ConfigEntity initializers, so a missing key gives the same
        // value as a fresh entity.
        entity.isSaveDefaultServer = prefs.getBoolean("isSaveDefaultServer", true);
        entity.serverIp = prefs.getString("serverIp", "");
        entity.videoFrameRate = prefs.getInt("videoFrameRate", 0);
        entity.videoBitrate = prefs.getInt("videoBitrate", 0);
        entity.codec = prefs.getInt("codec", 3);
        entity.videoSize = prefs.getString("videoSize", "640*480");
        entity.denoise = prefs.getBoolean("denoise", false);
        entity.showSysTime = prefs.getBoolean("showSysTime", false);
        entity.upsideDown = prefs.getBoolean("upsideDown", false);
        entity.encoderMode = prefs.getInt("encoderMode", 0);
        entity.isConfigValid = prefs.getBoolean("isConfigValid", false);
        return entity;
    }

    public static ConfigEntity getConfigEntityInstance() {
        return entity;
    }

    /** Writes the shared entity's video settings into the preferences file name; they become valid. */
    public static void saveConfig(String name, Context context) {
        // Marks the in-memory entity valid as well as the stored copy.
        entity.isConfigValid = true;
        // apply writes to disk in the background, but SharedPreferences updates its memory copy at
        // once, so a loadConfig of the same file right after reads the new values.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
                .putInt("videoFrameRate", entity.videoFrameRate)
                .putInt("videoBitrate", entity.videoBitrate)
                .putInt("codec", entity.codec)
                .putString("videoSize", entity.videoSize)
                .putBoolean("denoise", entity.denoise)
                .putBoolean("showSysTime", entity.showSysTime)
                .putBoolean("upsideDown", entity.upsideDown)
                .putInt("encoderMode", entity.encoderMode)
                .putBoolean("isConfigValid", true)
                .apply();
    }
}
