/*
 * Drives two looping animations for a voice button: a swell that pulses the scale of a background
 * view, and a wait spin that rotates a progress view drawn with a CircularProgressDrawable. init
 * must run after construction and before any other call, because it builds the drawable and both
 * animators. startWait and reset only set flags while an animation runs, and the change happens at
 * a cycle boundary. There onAnimationRepeat cancels the swell after its current pulse and starts
 * the spin if asked to, or ends the spin and shrinks the arc back to zero.
 */
package com.quaralia.app.widget.voice.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public class PopUtil implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    //扩散动画
    private ValueAnimator swellAnimation;
    //等待动画
    private ValueAnimator waitAnimation;

    private static final long DEFAULT_SWELL_ANIMATION_DURATION = 1600L;
    private static final long DEFAULT_WAIT_ANIMATION_DURATION = 1600L;

    private long swellAnimationDuration;
    private long waitAnimationDuration;

    private View bgView;
    private View progressView;
    private CircularProgressDrawable progressDrawable;

    private float swellSize;
    /**
     * Arc progress shown while waiting, out of the drawable's default max of 100; 30 draws a 108
     * degree arc.
     */
    private float waitPro;

    /**
     * stopSwell asks the swell to end at its next repeat; startWait says whether the wait spin
     * should run.
     */
    private boolean stopSwell;
    private boolean startWait;

    public PopUtil(Activity activity, int bgViewId, int progressViewId) {
        // Both views are found by id; a missing id leaves a null view, and init throws on it.
        this(activity.findViewById(bgViewId), activity.findViewById(progressViewId));
    }

    public PopUtil(View view, int bgViewId, int progressViewId) {
        this(view.findViewById(bgViewId), view.findViewById(progressViewId));
    }

    public PopUtil(View bgview, View progressview) {
        swellAnimationDuration = DEFAULT_SWELL_ANIMATION_DURATION;
        waitAnimationDuration = DEFAULT_WAIT_ANIMATION_DURATION;

        swellSize = 0.3f;
        waitPro = 30;

        stopSwell = false;
        startWait = false;

        this.bgView = bgview;
        this.progressView = progressview;
    }

    public void init() {
        if (bgView == null) {
            throw new RuntimeException("bgView is NULL");
        }
        if (progressView == null) {
            throw new RuntimeException("progressView is NULL");
        }
        progressDrawable = new CircularProgressDrawable();
        progressDrawable.setBackgroundBarColor(Color.TRANSPARENT);
        progressDrawable.setStrokeWidth(5);
        // setBackground exists from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > 15) {
            progressView.setBackground(progressDrawable);
        } else {
            progressView.setBackgroundDrawable(progressDrawable);
        }
        //进度坐标
        progressDrawable.setProgress(0);
        // The background view is enabled only while swelling; startSwell enables it and startWait
        // disables it again.
        bgView.setEnabled(false);

        // Going 0, then 1, then back to 0 makes one grow-and-shrink pulse per cycle, so each cycle
        // ends at the normal size.
        swellAnimation = ValueAnimator.ofFloat(0, 1, 0);
        swellAnimation.setDuration(swellAnimationDuration);
        swellAnimation.addUpdateListener(this);
        swellAnimation.addListener(this);
        //无限循环
        swellAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        //每次从头开始循环
        swellAnimation.setRepeatMode(ValueAnimator.RESTART);

        waitAnimation = ValueAnimator.ofFloat(0, 1);
        waitAnimation.setDuration(waitAnimationDuration);
        waitAnimation.addUpdateListener(this);
        waitAnimation.addListener(this);
        //无限循环
        waitAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        //每次从头开始循环
        waitAnimation.setRepeatMode(ValueAnimator.RESTART);
    }

    public void startSwell(){
        bgView.setEnabled(true);
        stopSwell = false;
        // Cancelling the spin leaves progressView at the rotation it had reached, and the arc is
        // cleared at once rather than animated.
        waitAnimation.cancel();
        progressDrawable.setProgress(0);
        if(!swellAnimation.isRunning()){
            swellAnimation.start();
        }
    }

    public void startWait(){
        bgView.setEnabled(false);
        // While the swell runs, waiting starts only at the swell's next repeat, so the current
        // pulse finishes first.
        if(swellAnimation.isRunning()){
            stopSwell = true;
            startWait = true;
        }else{
            startWait = true;
            progressDrawable.smoothTo(waitPro);
            waitAnimation.start();
        }
    }

    /**
     * Stops the swell at its next repeat; a running wait spin ends at its next repeat, and the arc
     * then animates back to zero.
     */
    public void reset(){
        stopSwell = true;
        startWait = false;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (valueAnimator == swellAnimation) {
            float value = (float) valueAnimator.getAnimatedValue();
            // Example: with swellSize 0.3, the peak value of 1 scales the view to 1.3 times its
            // size.
            bgView.setScaleY(1 + value * swellSize);
            bgView.setScaleX(1 + value * swellSize);
        } else if (valueAnimator == waitAnimation) {
            float rota = (float) valueAnimator.getAnimatedValue();
            // One full turn per wait cycle, which is 1600 ms by default.
            progressView.setRotation(rota * 360);
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {

    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        // The swell is cancelled only here, at a cycle boundary where its value is back at 0 and
        // the view is at normal scale.
        if(animator == swellAnimation && stopSwell){
            animator.cancel();
            if(startWait){
                progressDrawable.smoothTo(waitPro);
                waitAnimation.start();
            }
        }

        // The spin keeps looping until reset clears startWait.
        if(animator == waitAnimation && !startWait){
            animator.cancel();
            progressDrawable.smoothTo(0);
        }
    }
}
