/*
 * Draws light-grey horizontal lines across the full width, the first one step below the top and
 * then one every step until the view's height.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Ruled lines, one every lineHeight pixels, behind a guided text field. */
public class GuideBackgroundView extends View {
    public static int lineHeight = 150;
    private final Paint paint = new Paint();
    /**
     * Copied from the static lineHeight at construction, so later changes to lineHeight only
     * affect views made afterwards.
     */
    private final int step = lineHeight;

    public GuideBackgroundView(Context context) {
        super(context);
        paint.setColor(Color.LTGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int y = step; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
