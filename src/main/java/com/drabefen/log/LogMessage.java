package com.drabefen.log;

/**
 * One log call: when, how severe, tag, text, throwable and the calling thread's id.
 */
public class LogMessage {

    final long time;
    final int priority;
    final String tag;
    final String message;
    final Throwable throwable;
    final int threadId;

    LogMessage(long time, int priority, String tag, String message, Throwable throwable, int threadId) {
        this.time = time;
        this.priority = priority;
        this.tag = tag;
        this.message = message;
        this.throwable = throwable;
        this.threadId = threadId;
    }
}
