/*
 * Reads device and display state from system services and resources, and changes the soft keyboard
 * and status-bar look. Each call reads fresh state; nothing is kept between calls.
 */
package com.quaralia.core.util.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen, keyboard, network and device facts.
 */
public class ScreenUtils {

    /**
     * The ConnectivityManager type of the connected network (TYPE_WIFI, TYPE_MOBILE …), -1 when offline.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is active but not yet connected also counts as offline.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The system dimen is looked up by name; id 0 means the platform has none, and the height
        // is then 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static String getDeviceId(Context context) {
        // Reads the ANDROID_ID value from the secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Manufacturer, model and OS release joined by single spaces.
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The display height without the system bars.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideSoftInput(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to close.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Dark status-bar icons when darkFont, light ones otherwise (API 23+).
     */
    public static void setStatusBarStyle(Activity activity, boolean darkFont) {
        // Below API 23 nothing happens, since the light-status-bar flag does not exist there.
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            // The current flags are read first and only the light-status-bar bit is set or
            // cleared, so other system UI flags stay as they are.
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * A large or extra-large screen.
     */
    public static boolean isPad(Context context) {
        // Masking screenLayout keeps only the size class; SIZE_LARGE (3) is below SIZE_XLARGE (4),
        // so >= accepts both.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
