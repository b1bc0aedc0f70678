/*
 * Keeps one floating text banner in static state and adds it to or removes it from the screen
 * through a cached WindowManager. createBigWindow builds the TextView on first use and adds it
 * only on API 23 or later with the overlay permission granted. removeBigWindow removes the banner
 * and forgets it, and isWindowShowing reports whether a banner is held.
 */
package com.quaralia.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

public class PhoneWindowManager {

    /**
     * 悬浮窗View的参数
     */
    private static WindowManager.LayoutParams bigWindowParams;

    private static TextView mTextView;

    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager mWindowManager;

    /**
     * 创建一个悬浮窗。
     *
     * @param context 必须为应用程序的Context.
     * @param str     悬浮窗显示的内容
     */
    public static void createBigWindow(Context context, String str) {
        WindowManager windowManager = getWindowManager(context);
        // Nothing is shown below API 23, or when overlay permission is not granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(context)) {
                // Text and style are applied only when the view is created, so calling again while
                // a view is held keeps the old text.
                if (mTextView == null) {
                    mTextView = new TextView(context);
                    mTextView.setBackgroundColor(Color.parseColor("#16ABEA"));
                    mTextView.setTextColor(Color.WHITE);
                    mTextView.setText(str);
                    mTextView.setTextSize(20);
                    mTextView.setPadding(30, 30, 30, 30);
                    mTextView.setGravity(Gravity.CENTER);
                    if (bigWindowParams == null) {
                        bigWindowParams = new WindowManager.LayoutParams();
                    }
                    // From API 26, application overlays use TYPE_APPLICATION_OVERLAY, and older
                    // releases use the system overlay type.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        bigWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        bigWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                    }
                }
                // The banner shows over the lock screen and passes touches and focus to the
                // windows beneath it. It is full width, as tall as its content and 70% opaque.
                bigWindowParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                bigWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                bigWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                bigWindowParams.alpha = 0.7f;
                // Skips adding the view again while it is already attached to a window.
                if (mTextView.getParent() == null) {
                    windowManager.addView(mTextView, bigWindowParams);
                }
            }
        }
    }

    /**
     * 将悬浮窗从屏幕上移除。
     *
     * @param context 必须为应用程序的Context.
     */
    public static void removeBigWindow(Context context) {
        if (mTextView != null) {
            WindowManager windowManager = getWindowManager(context);
            // Nulling the view afterwards lets the next createBigWindow build a fresh one with the
            // new text.
            windowManager.removeView(mTextView);
            mTextView = null;
        }
    }

    /**
     * 是否有在显示的flot窗口
     *
     * @return true 已显示 false 未显示
     */
    public static boolean isWindowShowing() {
        // True from the moment the view is created, just before it is added, until removeBigWindow
        // runs.
        return mTextView != null;
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @param context 必须为应用程序的Context.
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    private static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

}
