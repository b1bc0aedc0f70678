/*
 * Wraps one private SharedPreferences file for gesture data. Each getInstance call builds a new
 * wrapper, but every wrapper opens the same named file.
 */
package com.quaralia.ui.component.lockpattern.util.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 手势密码的本地存储。
 */
public class GestureStore {
    private final SharedPreferences preferences;

    private GestureStore(Context context) {
        // Using the application context means the wrapper does not keep the caller's activity
        // alive.
        preferences = context.getApplicationContext()
                .getSharedPreferences("frm_gesture", Context.MODE_PRIVATE);
    }

    public static GestureStore getInstance(Context context) {
        return new GestureStore(context);
    }

    public String getString(String key) {
        // Returns null when the key was never stored.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but a read made straight afterwards already sees
        // the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
