/*
 * Builds a horizontal capsule of two text buttons that forward taps to a NavRightListener. The
 * constructor creates the buttons, wires each one to its listener method, adds them in order, and
 * then applies a look through setStyle. setStyle can be called again later to switch between the
 * two looks.
 */
package com.quaralia.ui.widget.epth5;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The capsule with a "more" and a "close" button at the right of a mini page's bar.
 */
public class EPTH5NavRightView extends LinearLayout {
    private final TextView more;
    private final TextView close;

    /**
     * listener must not be null, since each button click calls it directly.
     */
    public EPTH5NavRightView(Activity activity, boolean customLook, final NavRightListener listener) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        more = button(activity, "\u00b7\u00b7\u00b7");
        close = button(activity, "\u2715");
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreClick();
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick();
            }
        });
        addView(more);
        addView(close);
        setStyle(customLook);
    }

    /** customLook: white marks on a dark capsule, for coloured bars; otherwise black on a light one. */
    public void setStyle(boolean customLook) {
        GradientDrawable background = new GradientDrawable();
        // A radius far above half the capsule's height rounds both ends fully into a pill.
        background.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        background.setColor(customLook ? 0x33000000 : 0x99FFFFFF);
        // Stroke width 1 is in pixels, not dp, so the outline stays a hairline at any density.
        background.setStroke(1, customLook ? 0x4DFFFFFF : 0x1A000000);
        // Each call builds a new drawable that replaces the previous background.
        setBackground(background);
        int color = customLook ? Color.WHITE : Color.BLACK;
        more.setTextColor(color);
        close.setTextColor(color);
    }

    private static TextView button(Activity activity, String text) {
        // Uses 10 dp of side padding and half that on top and bottom, which is 20 px and 10 px at
        // density 2.
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextSize(16);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        return button;
    }
}
