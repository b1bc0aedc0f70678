/*
 * Draws a small 3x3 grid of dots, filling the dots that belong to a given pattern and outlining
 * the rest, so it shows which points were picked but not their order. setIndicator clears the
 * marks before setting them again. onDraw places each dot from the same row-major 0-8 index that
 * LockPatternView.Cell uses.
 */
package com.quaralia.ui.component.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 小 3x3 指示器，显示第一次画下的图案。
 */
public class LockPatternIndicator extends View {
    /**
     * One flag per dot, indexed as row*3+column.
     */
    private final boolean[] marked = new boolean[9];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context) {
        this(context, null);
    }

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 清空指示器 */
    public void setDefaultIndicator() {
        for (int i = 0; i < 9; i++) {
            marked[i] = false;
        }
        invalidate();
    }

    /** 标出图案中的点 */
    public void setIndicator(List<LockPatternView.Cell> pattern) {
        setDefaultIndicator();
        for (LockPatternView.Cell cell : pattern) {
            // No invalidate is needed here: the redraw queued by setDefaultIndicator runs after
            // these marks are set.
            marked[cell.getIndex()] = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        float radius = Math.min(w, h) * 0.3f;
        for (int i = 0; i < 9; i++) {
            paint.setStyle(marked[i] ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(marked[i] ? Color.parseColor("#1E88E5") : Color.GRAY);
            // For index 5, the column is 5 % 3 = 2 and the row is 5 / 3 = 1, so the dot is centred
            // at (2.5w, 1.5h).
            canvas.drawCircle((i % 3 + 0.5f) * w, (i / 3 + 0.5f) * h, radius, paint);
        }
    }
}
