package com.drabefen.manager.config;

import android.content.Context;
import android.content.res.Configuration;

import com.drabefen.manager.application.BaseApplication;

/**
 * The kind of device the meeting layer runs on: its name, used in folder names, and whether it is
 * a television.
 */
public class DevicePlatform {

    public static String getPlatformName() {
        return "android";
    }

    public static boolean isTVDevice() {
        Context context = BaseApplication.getContext();
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
