/*
 * Reads one string from the application's manifest meta-data through the package manager and the
 * context BaseApplication holds.
 */
package com.drabefen.manager.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.drabefen.manager.application.BaseApplication;

/**
 * The app key the meeting service issued, from the manifest's meta-data HST_APP_KEY; "" without.
 */
public class IdUtils {

    public static String getAppKey() {
        Context context = BaseApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all, and getString
            // gives null when the key is missing, so both cases end in "".
            String key = info.metaData == null ? null : info.metaData.getString("HST_APP_KEY");
            return key == null ? "" : key;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure on the app's own package also gives "" rather than an exception.
            return "";
        }
    }
}
