package com.drabefen.manager.util;

import android.support.v4.content.ContextCompat;

import com.drabefen.manager.application.BaseApplication;

/**
 * Colour resources of the meeting layer's context.
 */
public class ColorUtil {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(BaseApplication.getContext(), colorRes);
    }
}
