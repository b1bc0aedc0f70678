package com.quaralia.core.util.common;

import android.widget.Toast;

import com.quaralia.core.application.AppContext;

/**
 * Short toasts on the application context.
 */
public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
