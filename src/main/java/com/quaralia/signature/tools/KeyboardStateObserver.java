/*
 * Turns QMUIKeyboardHelper's visibility events for one activity into show and hide calls on a
 * single listener.
 */
package com.quaralia.signature.tools;

import android.app.Activity;

import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

/**
 * Tells when the soft keyboard shows or hides in an activity.
 */
public class KeyboardStateObserver {

    public interface OnKeyboardVisibilityListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    private final Activity activity;

    public static KeyboardStateObserver getKeyboardStateObserver(Activity activity) {
        return new KeyboardStateObserver(activity);
    }

    private KeyboardStateObserver(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call registers a new helper listener on the activity; listener is called without a null
     * check, so it must not be null.
     */
    public void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener listener) {
        QMUIKeyboardHelper.setVisibilityEventListener(activity, new QMUIKeyboardHelper.KeyboardVisibilityEventListener() {
            @Override
            public boolean onVisibilityChanged(boolean isOpen, int heightDiff) {
                // isOpen alone picks the call; the height difference is ignored.
                if (isOpen) {
                    listener.onKeyboardShow();
                } else {
                    listener.onKeyboardHide();
                }
                return false;
            }
        });
    }
}
