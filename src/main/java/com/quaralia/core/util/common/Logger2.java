package com.quaralia.core.util.common;

/**
 * The framework's logger: hands each line on to the meeting layer's logger
 * ({@link com.drabefen.log.Logger2}), under one tag or under the caller's tag.
 */
public class Logger2 {

    private static final String TAG = "Logger2";

    public static void e(String msg) {
        com.drabefen.log.Logger2.e(TAG, msg);
    }

    public static void debug(String msg) {
        com.drabefen.log.Logger2.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        com.drabefen.log.Logger2.log(tag, msg);
    }
}
