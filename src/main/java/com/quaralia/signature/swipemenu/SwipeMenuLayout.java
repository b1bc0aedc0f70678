/*
 * Lays its children out in one horizontal strip and slides the strip under the finger to reveal
 * the menu. onMeasure sizes the row from the first child and adds up the menu widths into
 * menuWidth, which onTouchEvent uses as the scroll limit. downX is shared by the two touch methods
 * and always holds the last x seen, so each move scrolls by the distance since the previous event.
 */
package com.quaralia.signature.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row whose first child fills the row and whose other children, the menu, sit to its right
 * and show when the row is swiped left; quickClose hides the menu again.
 */
public class SwipeMenuLayout extends ViewGroup {
    private float downX;
    /**
     * Sum of the measured widths of every child after the first, recomputed on each measure; the
     * furthest the row can scroll.
     */
    private int menuWidth;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                height = child.getMeasuredHeight();
            } else {
                // Menu children get an unspecified width so they take the width they want, and
                // exactly the row's height, which only holds if child 0 was measured first.
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidth += child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first child takes the row's full width, so the menu starts off screen; with a
            // 1080 row and two 200 items they lie at 1080 to 1480 and menuWidth is 400.
            int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        // Only a horizontal move of more than 10 pixels from the down point takes the gesture from
        // the children, so taps still reach them.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            // Scrolls by the finger's travel, clamped to 0..menuWidth; scrollX 100, downX 500 and
            // x 420 give 180.
            int scroll = (int) Math.max(0, Math.min(menuWidth, getScrollX() + downX - event.getX()));
            downX = event.getX();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // On release the row snaps: with menuWidth 400, a scroll of 250 opens fully to 400
                // and 150 closes to 0.
                scroll = scroll > menuWidth / 2 ? menuWidth : 0;
            }
            scrollTo(scroll, 0);
        }
        return true;
    }

    public void quickClose() {
        scrollTo(0, 0);
    }
}
