/*
 * A SwipeRefreshLayout that gives up a gesture once its horizontal travel from the touch-down
 * point passes the touch slop plus 60 pixels, so children that scroll sideways keep such drags.
 * The down event records the start X, and later move events are measured against it. Every other
 * case falls through to the default interception logic.
 */
package com.quaralia.app.widget.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Device touch slop in pixels, read once in each constructor.
     */
    private int mTouchSlop;
    private float mPrevX;

    public VerticalSwipeRefreshLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Only the down event sets the start point, so every move in the gesture is measured
            // from where the finger first landed.
            mPrevX = event.getX();
            break;

        case MotionEvent.ACTION_MOVE:
            final float eventX = event.getX();
            // Only horizontal distance is compared. For example, with a slop of 16, a move 80 px
            // sideways gives 80 > 76 and returns false, whatever the vertical travel.
            float xDiff = Math.abs(eventX - mPrevX);
            // Leave mostly horizontal drags to the children
            if (xDiff > mTouchSlop + 60) {
                return false;
            }
        }

        return super.onInterceptTouchEvent(event);
    }
}
