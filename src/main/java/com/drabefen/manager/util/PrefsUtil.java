/*
 * Reads and writes booleans and strings in one private preferences file, opened by name on each
 * call from the context given.
 */
package com.drabefen.manager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The meeting layer's own preferences file.
 */
public class PrefsUtil {

    private static final String PREFS_NAME = "hst_prefs";

    private static SharedPreferences prefs(Context context) {
        // Opening by name gives the same file from any context of this app; MODE_PRIVATE keeps it
        // to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once, so a following get sees them, and writes to
        // disk in the background.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
