/*
 * Static helper that shows a short toast; the private constructor prevents instantiation.
 */
package com.quaralia.ui.widget.toast;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils2 {

    private ToastUtils2() {
    }

    /** Shows message as a short toast. */
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
