package com.quaralia.core.util.common;

import android.util.Log;

/**
 * The framework's logger: Android log lines under one tag, or under the caller's tag.
 */
public class Logger2 {

    private static final String TAG = "Logger2";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
