package com.caltemex.showpdf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the vendor viewer's magnified writing pad (not to be had here): touches on it write
 * (action 4, the default) or erase (3) on its content view's current page.
 */
public class DJImageView extends View {
    private DJContentView contentView;
    private int action = 4;

    public DJImageView(Context context) {
        super(context);
    }

    public void setContentView(DJContentView contentView) {
        this.contentView = contentView;
    }

    public void setCurrAction(int action) {
        this.action = action;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return contentView != null && contentView.touch(event, action);
    }

    public void freshPDF_gt() {
        invalidate();
    }
}
