package com.drabefen.log;

/**
 * Takes one log line: priority (android.util.Log levels), tag, text and an optional throwable.
 */
interface LogPrinter {

    void log(int priority, String tag, String message);

    void log(int priority, String tag, String message, Throwable th);
}
