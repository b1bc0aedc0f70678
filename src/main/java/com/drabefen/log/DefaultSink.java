/*
 * Passes each message unformatted to android.util.Log on the calling thread. A throwable's stack
 * trace is appended after a newline.
 */
package com.drabefen.log;

import android.util.Log;

/**
 * The Android log: every call is written at once, on the caller's thread.
 */
public class DefaultSink implements LogSink {

    /**
     * The holder class creates the shared instance on first use.
     */
    static final class Holder {
        static final DefaultSink DEFAULT = new DefaultSink();
    }

    void log(int priority, String tag, String message) {
        // String.valueOf turns a null tag or text into "null" instead of handing null to
        // Log.println.
        Log.println(priority, String.valueOf(tag), String.valueOf(message));
    }

    void log(int priority, String tag, String message, Throwable th) {
        Log.println(priority, String.valueOf(tag), message + '\n' + Log.getStackTraceString(th));
    }

    @Override
    public boolean needsFormatting() {
        return false;
    }

    @Override
    public void write(String formatted, LogMessage message) {
        if (message.throwable == null) {
            log(message.priority, message.tag, message.message);
        } else {
            log(message.priority, message.tag, message.message, message.throwable);
        }
    }

    @Override
    public void flush() {
    }
}
