package com.drabefen.manager.util;

import android.app.Activity;

/**
 * Whether an activity can still take work: neither finishing nor destroyed.
 */
public class PlatformUtils {

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
