package com.drabefen.nativeapi.interfaces;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the native core's message loop: runs the posted work later on the main thread.
 */
public class MeetingCoreMessage {

    private static final MeetingCoreMessage INSTANCE = new MeetingCoreMessage();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MeetingCoreMessage getInstance() {
        return INSTANCE;
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }
}
