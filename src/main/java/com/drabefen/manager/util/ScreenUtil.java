/*
 * Reads the screen's size class and pixel dimensions from the context's resources.
 */
package com.drabefen.manager.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The screen's size and kind.
 */
public class ScreenUtil {

    public static boolean isTablet(Context context) {
        // The masked size classes are ordered small, normal, large, xlarge, so at least large
        // counts both large and extra-large screens as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth(Context context) {
        // Pixels in the current orientation, so width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
