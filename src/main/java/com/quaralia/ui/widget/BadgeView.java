/*
 * Makes a TextView into a red rounded badge with white centred text, built entirely in the
 * constructor; hide takes it out of the layout.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A red round badge with white text (a count, or empty for a dot).
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // Any radius larger than half the height gives fully round ends, so a single digit shows
        // as a circle and longer text as a pill.
        background.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void hide() {
        // GONE also frees the badge's space in the parent layout.
        setVisibility(GONE);
    }
}
