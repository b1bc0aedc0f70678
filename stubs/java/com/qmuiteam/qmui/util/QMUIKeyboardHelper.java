package com.qmuiteam.qmui.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Stand-in for the QMUI UI library's keyboard helper (its 1.x release is not usable here): reports
 * the soft keyboard showing or hiding, with its height, from the activity's visible window frame.
 */
public class QMUIKeyboardHelper {

    public interface KeyboardVisibilityEventListener {
        boolean onVisibilityChanged(boolean isOpen, int heightDiff);
    }

    public static void setVisibilityEventListener(Activity activity, final KeyboardVisibilityEventListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean open;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int screen = content.getRootView().getHeight();
                int diff = screen - visible.bottom;
                boolean now = diff > screen / 4;
                if (now != open) {
                    open = now;
                    listener.onVisibilityChanged(now, diff);
                }
            }
        });
    }
}
