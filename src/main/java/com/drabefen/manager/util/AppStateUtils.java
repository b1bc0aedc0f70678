package com.drabefen.manager.util;

import android.app.Activity;
import android.os.Looper;

/**
 * Whether an activity is the resumed one in front, and whether the caller is on the main thread.
 */
public class AppStateUtils {

    public static boolean isForeground(Activity activity) {
        return activity != null && !activity.isFinishing() && activity.getWindow() != null
                && activity.hasWindowFocus();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
