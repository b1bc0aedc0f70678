/*
 * Draws two filled sine waves whose phase is driven by a repeating ValueAnimator, and draws
 * nothing until startWave is called. Each animation frame stores the phase and invalidates. onDraw
 * then draws the second wave 1.5 radians ahead and lower. Detaching cancels and clears the
 * animator, which blanks the view and lets a later startWave begin afresh.
 */
package com.quaralia.app.oa.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.quaralia.app.R;

/**
 * Two sine waves that fill the view from their crest down and, once started, roll sideways
 * without end.
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float phase;
    private ValueAnimator animator;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.login_wave));
    }

    public void startWave() {
        // A running animator is kept as it is, so repeated calls add no second listener or
        // animation.
        if (animator != null) {
            return;
        }
        // Phase runs linearly from 0 to 2π in 3000 ms. The jump back to 0 on repeat is invisible
        // because sine repeats every 2π.
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Null before startWave or after detaching, so the view stays empty then.
        if (animator == null) {
            return;
        }
        drawWave(canvas, phase, 0.35f);
        drawWave(canvas, phase + 1.5f, 0.45f);
    }

    /**
     * One wave whose middle line lies at level (part of the height from the top).
     */
    private void drawWave(Canvas canvas, float shift, float level) {
        int width = getWidth();
        int height = getHeight();
        float amplitude = height * 0.08f;
        path.reset();
        // The path starts at the bottom-left corner, runs along the wave, and closes at the
        // bottom-right, so the area below the wave is filled.
        path.moveTo(0, height);
        // Points are 8 px apart; when the width is not a multiple of 8, the lineTo after the loop
        // reaches the right edge.
        for (int x = 0; x <= width; x += 8) {
            // With height 500 and level 0.35, amplitude is 40, so the wave swings between 135 and
            // 215 px from the top. It shows exactly one period across the width.
            path.lineTo(x, height * level + amplitude * (float) Math.sin(2 * Math.PI * x / width + shift));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
