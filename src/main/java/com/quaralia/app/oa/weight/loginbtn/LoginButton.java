package com.quaralia.app.oa.weight.loginbtn;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The login button: while loading it hides its text and spins a progress ring in its middle;
 * reset brings the text back with a fade.
 */
public class LoginButton extends AppCompatTextView {

    private final CircularProgressDrawable progressBar;
    private final ObjectAnimator animatorBack;
    /**
     * The text while loading, null otherwise.
     */
    private CharSequence label;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new CircularProgressDrawable(context);
        progressBar.setStyle(CircularProgressDrawable.LARGE);
        progressBar.setColorSchemeColors(getCurrentTextColor());
        progressBar.setCallback(this);
        animatorBack = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(300);
    }

    public CircularProgressDrawable getProgressBar() {
        return progressBar;
    }

    /**
     * The fade that reset plays.
     */
    public ObjectAnimator getAnimatorBack() {
        return animatorBack;
    }

    public void setEndable(boolean enable) {
        setEnabled(enable);
    }

    /**
     * Shows the ring instead of the text and takes no clicks until reset.
     */
    public void startLoading() {
        if (label != null) {
            return;
        }
        label = getText();
        setText("");
        setClickable(false);
        progressBar.start();
    }

    public void reset() {
        progressBar.stop();
        if (label != null) {
            setText(label);
            label = null;
        }
        setClickable(true);
        animatorBack.start();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == progressBar || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (label != null) {
            int size = getHeight() * 3 / 5;
            int left = (getWidth() - size) / 2;
            int top = (getHeight() - size) / 2;
            progressBar.setBounds(left, top, left + size, top + size);
            progressBar.draw(canvas);
        }
    }
}
