/*
 * Draws a ring: a full background circle plus a foreground arc that starts at the top and sweeps
 * clockwise in proportion to progress over maxProgress. The geometry comes from onBoundsChange,
 * which must run before the first draw because draw reads bounds. The arc rectangle is built
 * lazily and cached until the bounds change. smoothTo moves progress through the internal
 * ValueAnimator, whose updates go through setProgress and redraw.
 */
package com.quaralia.app.widget.voice.utils;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 进度条的Drawable
 */

public class CircularProgressDrawable extends Drawable implements ValueAnimator.AnimatorUpdateListener {
    //前景画笔
    private Paint prospectsPaint;
    //背景画笔
    private Paint backgroundPaint;
    //进度条所在的矩形区域
    private RectF bounds;
    //进度条圆弧基准线所在的矩形区域
    private RectF arcBounds;
    //进度条半径
    private int radius;
    //当前进度
    private float progress;
    //最大进度
    private float maxProgress;
    //动画
    private ValueAnimator animator;

    /**
     * Milliseconds the animator takes to cross the full range from 0 to maxProgress; shorter moves
     * get a proportional share.
     */
    private long duration;

    public CircularProgressDrawable() {
        progress = 0;
        maxProgress = 100;
        duration = 800;
        radius = 0;

        prospectsPaint = new Paint();
        prospectsPaint.setColor(Color.RED);
        prospectsPaint.setAntiAlias(true);
        prospectsPaint.setDither(true);
        prospectsPaint.setStyle(Paint.Style.STROKE);
        prospectsPaint.setStrokeJoin(Paint.Join.MITER);
        prospectsPaint.setStrokeCap(Paint.Cap.BUTT);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.RED);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeJoin(Paint.Join.MITER);
        backgroundPaint.setStrokeCap(Paint.Cap.BUTT);

        animator = new ValueAnimator();
        animator.addUpdateListener(this);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The circle's radius is inset by one stroke width, and the arc rectangle below uses the
        // same inset, so both rings share one centre line.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius - backgroundPaint.getStrokeWidth(), backgroundPaint);
        // Example: progress 30 with max 100 gives a sweep of 108 degrees.
        float sweepAngle = progress / maxProgress * 360;
        // Rebuilt only after onBoundsChange clears it; setStrokeWidth leaves the cached rectangle
        // as it is.
        if (arcBounds == null) {
            arcBounds = new RectF(
                    bounds.centerX() - radius + prospectsPaint.getStrokeWidth(),
                    bounds.centerY() - radius + prospectsPaint.getStrokeWidth(),
                    bounds.centerX() + radius - prospectsPaint.getStrokeWidth(),
                    bounds.centerY() + radius - prospectsPaint.getStrokeWidth()
            );
        }
        // A start angle of -90 degrees puts the arc's start at twelve o'clock; useCenter false
        // draws an open arc, not a pie wedge.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, prospectsPaint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int i) {
        prospectsPaint.setAlpha(i);
        backgroundPaint.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        prospectsPaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the ring leaves the rest of its bounds unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    public void setProspectsBarColor(int prospectsBarColor) {
        prospectsPaint.setColor(prospectsBarColor);
        invalidateSelf();
    }

    public void setBackgroundBarColor(int backgroundBarColor) {
        backgroundPaint.setColor(backgroundBarColor);
        invalidateSelf();
    }

    public void setProspectsBarShader(Shader shader) {
        prospectsPaint.setShader(shader);
        invalidateSelf();
    }

    public void setBackgroundBarShader(Shader shader) {
        backgroundPaint.setShader(shader);
        invalidateSelf();
    }

    /**
     * One width is applied to both paints, and draw insets both rings by this width.
     */
    public void setStrokeWidth(int strokeWidth) {
        backgroundPaint.setStrokeWidth(strokeWidth);
        prospectsPaint.setStrokeWidth(strokeWidth);
        invalidateSelf();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds = new RectF(bounds);
        // The radius is half the smaller side, using integer division: bounds of 101 by 80 give
        // min(50, 40) = 40.
        radius = Math.min(bounds.height() / 2, bounds.width() / 2);
        arcBounds = null;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }
    public void setMaxProgress(float max) {
        this.maxProgress = max;
        invalidateSelf();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Reads the float between the values set in smoothTo and redraws through setProgress.
        setProgress((float) animator.getAnimatedValue());
    }

    public void smoothTo(float value) {
        // Cancelling first lets a new target interrupt a running animation, which then starts from
        // the progress it had reached.
        animator.cancel();
        float divider = Math.abs(value - progress);
        animator.setFloatValues(progress, value);
        // The duration scales with distance: with the 800 ms default and a max of 100, moving from
        // 0 to 30 takes 240 ms, and a zero distance takes 0 ms.
        animator.setDuration((long)(duration * divider / maxProgress));
        animator.start();
    }
}
