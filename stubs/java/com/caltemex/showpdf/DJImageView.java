package com.caltemex.showpdf;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the vendor viewer's magnified writing pad (not to be had here): it hands the pen
 * action on to its content view and redraws with it.
 */
public class DJImageView extends View {
    private DJContentView contentView;

    public DJImageView(Context context) {
        super(context);
    }

    public void setContentView(DJContentView contentView) {
        this.contentView = contentView;
    }

    public void setCurrAction(int action) {
        if (contentView != null) {
            contentView.setCurrAction(action);
        }
    }

    public void freshPDF_gt() {
        invalidate();
    }
}
