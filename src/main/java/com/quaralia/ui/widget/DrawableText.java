package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose compound image is set by resource and side.
 */
public class DrawableText extends TextView {

    public DrawableText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param position 0 left, 1 top, 2 right, 3 bottom
     */
    public void setDrawable(int resId, int position) {
        setDrawable(resId, position, -1, -1);
    }

    /**
     * @param width  px, -1 for the image's own width
     * @param height px, -1 for the image's own height
     */
    public void setDrawable(int resId, int position, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        drawable.setBounds(0, 0, width < 0 ? drawable.getIntrinsicWidth() : width,
                height < 0 ? drawable.getIntrinsicHeight() : height);
        Drawable[] drawables = getCompoundDrawables();
        drawables[position] = drawable;
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
