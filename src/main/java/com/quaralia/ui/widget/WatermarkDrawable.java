/*
 * Draws a repeating text watermark. draw rotates the canvas about the centre of the bounds and
 * tiles the text in a grid large enough to cover the bounds at that angle. The Paint set up in the
 * constructor carries the colour, size, alpha and filter that the overrides adjust.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with text repeated on slanted rows, faintly.
 */
public class WatermarkDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    public WatermarkDrawable(Context context, String text) {
        this.text = text;
        paint.setColor(0x22000000);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Rows are four text heights apart: at 14 sp and scaledDensity 2 the size is 28 px and gap
        // is 112 px. stepX adds the same gap after each copy, so an empty text still advances the
        // loop.
        float gap = paint.getTextSize() * 4;
        float stepX = paint.measureText(text) + gap;
        // The diagonal covers the bounds at any rotation. For 300 x 400 bounds, reach is 500, so
        // rows and columns run 500 px either side of the centre.
        int reach = (int) Math.hypot(bounds.width(), bounds.height());
        // save/restore keeps the rotation from carrying over into later drawing on the same
        // canvas.
        canvas.save();
        canvas.rotate(-30, bounds.centerX(), bounds.centerY());
        for (float y = bounds.centerY() - reach; y < bounds.centerY() + reach; y += gap) {
            for (float x = bounds.centerX() - reach; x < bounds.centerX() + reach; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // Replaces the faint alpha set in the constructor's colour, so setAlpha(255) draws the
        // text fully opaque.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
