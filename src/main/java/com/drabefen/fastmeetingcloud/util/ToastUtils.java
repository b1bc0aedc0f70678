/*
 * Shows a long toast from a string resource on the application context, so any caller can use it
 * without an activity.
 */
package com.drabefen.fastmeetingcloud.util;

import android.widget.Toast;

import com.drabefen.manager.application.BaseApplication;

/**
 * Toasts on the meeting layer's context.
 */
public class ToastUtils {

    public static void longToast(int textRes) {
        Toast.makeText(BaseApplication.getContext(), textRes, Toast.LENGTH_LONG).show();
    }
}
