package com.quaralia.ui.baseactivity.control;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar settings of a page. By default the status bar is transparent, the page draws
 * under it and the nav bar is moved below it by a top padding.
 */
public class StatusBarControl {
    private final ActivityControl control;
    boolean transparent = true;
    boolean dark;
    boolean show = true;
    boolean padding = true;

    StatusBarControl(ActivityControl control) {
        this.control = control;
    }

    /**
     * Applies the settings to the window and the nav bar.
     */
    public void applyStyle() {
        Window window = control.getActivity().getWindow();
        if (show) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        int flags = transparent ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0;
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(transparent ? Color.TRANSPARENT : (dark ? Color.WHITE : Color.BLACK));
        applyPadding();
    }

    void applyPadding() {
        int top = transparent && padding ? control.getStatusBarHeight() : 0;
        control.getTopBarView().setPadding(0, top, 0, 0);
    }
}
