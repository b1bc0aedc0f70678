/*
 * Reads facts about the running app from its own package entry through the PackageManager (version
 * name, label, icon resource, signing certificate digest) and cancels the app's notifications. A
 * failed lookup of the own package gives "" instead of throwing.
 */
package com.quaralia.core.util.common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quaralia.core.util.security.DigestUtil;

/**
 * Facts about the installed application.
 */
public class AppUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getAppIcon(Context context) {
        // A resource id, 0 when the manifest gives the application no icon.
        return context.getApplicationInfo().icon;
    }

    /**
     * MD5 of the first signing certificate, as lowercase hex without separators.
     */
    public static String getSignatureMd5(Context context) {
        try {
            // GET_SIGNATURES is needed because without it the signatures field of the returned
            // PackageInfo is not filled in.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return DigestUtil.digest(info.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Cancels every notification this app posted, whatever its tag or id.
     */
    public static void clearNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
