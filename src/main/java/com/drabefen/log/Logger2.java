package com.drabefen.log;

import android.util.Log;

import java.util.List;

/**
 * The meeting layer's logger. Every line goes to the Android log at once; attached sinks (a
 * FileSink for the log folder) get it from one background thread.
 */
public final class Logger2 {

    private static final String TAG = "Logger2";

    /** Lines past this many waiting for the sinks are dropped. */
    private static final int QUEUE_LIMIT = 1000;

    private static final LogDispatcher DISPATCHER = new LogDispatcher(QUEUE_LIMIT);

    private Logger2() {
    }

    public static boolean addSink(LogSink sink) {
        return DISPATCHER.addSink(sink);
    }

    public static boolean removeSink(LogSink sink) {
        return DISPATCHER.removeSink(sink);
    }

    /**
     * What the first FileSink holds, with the lines still waiting for it.
     */
    public static List<byte[]> getLogBytes() {
        return DISPATCHER.collectLogBytes();
    }

    public static void verbose(String tag, Throwable th) {
        DISPATCHER.log(Log.VERBOSE, tag, "", th);
    }

    public static void d(String tag, String msg) {
        DISPATCHER.log(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        DISPATCHER.log(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, Throwable th) {
        DISPATCHER.log(Log.DEBUG, tag, "", th);
    }

    public static void log(String tag, String msg) {
        DISPATCHER.log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        DISPATCHER.log(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        DISPATCHER.log(Log.INFO, tag, msg);
    }

    /** A line that is always kept: written at info level. */
    public static void c(String tag, String msg) {
        DISPATCHER.log(Log.INFO, tag, msg);
    }

    public static void w(String msg) {
        DISPATCHER.log(Log.WARN, TAG, msg);
    }

    public static void w(String tag, String msg) {
        DISPATCHER.log(Log.WARN, tag, msg);
    }

    public static void warn(String tag, String msg) {
        DISPATCHER.log(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        DISPATCHER.log(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        DISPATCHER.log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable th) {
        DISPATCHER.log(Log.ERROR, tag, msg, th);
    }

    public static void error(String tag, String msg) {
        DISPATCHER.log(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg, Throwable th) {
        DISPATCHER.log(Log.ERROR, tag, msg, th);
    }

    public static void logException(String tag, Exception e) {
        DISPATCHER.log(Log.ERROR, tag, "", e);
    }
}
