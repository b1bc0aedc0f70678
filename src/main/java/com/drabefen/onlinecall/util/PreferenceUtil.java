package com.drabefen.onlinecall.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own preferences file (the call histories), opened by init.
 */
public class PreferenceUtil {

    private static final String NAME = "online_call";

    private static Context appContext;
    private static SharedPreferences preferences;

    private PreferenceUtil() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The application context init was given (for the favourites database). */
    public static Context getContext() {
        return appContext;
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
