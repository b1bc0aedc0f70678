/*
 * Reads the installed package's version name from the package manager and passes the device id and
 * system name on from DeviceUtils, all through the context BaseApplication holds.
 */
package com.drabefen.manager.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.drabefen.manager.application.BaseApplication;

/**
 * This client's version name, device id and system name.
 */
public class ClientUtils {

    public static String getVersion() {
        Context context = BaseApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package-not-found error gives "" instead of an exception, so callers never have to
            // catch it.
            return "";
        }
    }

    public static String getDeviceId() {
        return DeviceUtils.getDeviceId(BaseApplication.getContext());
    }

    public static String getOsName() {
        return DeviceUtils.getOsName();
    }
}
