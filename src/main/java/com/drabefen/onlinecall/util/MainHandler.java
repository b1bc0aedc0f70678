/*
 * Posts Runnables to the main thread's queue from any thread, through one Handler made when the
 * class loads.
 */
package com.drabefen.onlinecall.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class MainHandler {

    /**
     * Bound to the main looper rather than the caller's, so tasks run on the main thread in the
     * order posted.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainHandler() {
    }

    public static void post(Runnable task) {
        HANDLER.post(task);
    }
}
