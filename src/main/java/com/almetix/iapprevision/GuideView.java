/*
 * Tiles the view with light-grey outlined squares starting at the top-left corner. Boxes at the
 * right and bottom edges can run past the view and are clipped.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The writing guide over a signing pad: a grid of square boxes, one character each. */
public class GuideView extends View {
    private final Paint paint = new Paint();

    public GuideView(Context context) {
        super(context);
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 75 dp converted to pixels; for example, density 2.0 gives 150-pixel boxes.
        int box = (int) (75 * getResources().getDisplayMetrics().density);
        for (int y = 0; y < getHeight(); y += box) {
            for (int x = 0; x < getWidth(); x += box) {
                canvas.drawRect(x, y, x + box, y + box, paint);
            }
        }
    }
}
