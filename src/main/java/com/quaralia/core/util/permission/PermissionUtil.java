/*
 * Checks and requests Android runtime permissions, and opens the app's system settings page, where
 * a permission the user refused for good can still be granted. Callers check with hasPermissions,
 * request what is missing with requestPermissions, and match the answer by request code.
 */
package com.quaralia.core.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and requests.
 */
public class PermissionUtil {

    public static final String[] STORAGE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** Calling a contact and the incoming-call display. */
    public static final String[] PHONE_PERMISSIONS = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Returned in onRequestPermissionsResult to tell which request the answer belongs to.
     */
    public static final int REQUEST_CODE_PHONE = 10002;

    public static boolean hasPermissions(Context context, String... permissions) {
        // True only when each permission is granted; an empty list gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param context the activity that receives onRequestPermissionsResult
     */
    public static void requestPermissions(Context context, String[] permissions, int requestCode) {
        // The cast throws ClassCastException when context is not an Activity.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    public static void openAppSettings(Activity activity) {
        // The package URI opens this app's details page rather than the list of apps.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
