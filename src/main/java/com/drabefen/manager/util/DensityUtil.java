/*
 * Converts dp to whole pixels by the display density, rounding to the nearest pixel.
 */
package com.drabefen.manager.util;

import android.content.Context;

/**
 * Density-independent pixels to pixels.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds the value: 3 dp at density 1.5 is 4.5, plus 0.5 is
        // 5.0, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dip2px(context, dp);
    }
}
