/*
 * Handler bound to its own started HandlerThread: create builds one, and stop drops queued work
 * and ends that thread's looper.
 */
package com.drabefen.manager.uihandler;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

public class BackgroundHandler extends Handler {

    public static BackgroundHandler create() {
        AtomicReference<BackgroundHandler> reference = new AtomicReference<>();

        HandlerThread thread = new HandlerThread("BackgroundHandler");
        // getLooper blocks until the started thread has prepared its looper.
        thread.start();

        reference.set(new BackgroundHandler(thread.getLooper()));

        return reference.get();
    }

    private BackgroundHandler(Looper looper) {
        super(looper);
    }

    public void stop() {
        // A null token removes every pending callback and message.
        removeCallbacksAndMessages(null);

        Looper looper = getLooper();
        if (looper == null) {
            return;
        }

        // quitSafely exists from API 18 and lets messages already due finish; older versions fall
        // back to quit.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            looper.quitSafely();
        } else {
            looper.quit();
        }
    }
}
