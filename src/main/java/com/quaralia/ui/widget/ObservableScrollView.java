/*
 * A ScrollView that reports scroll and overscroll changes to optional listeners, and can stop
 * handling the rest of a touch gesture. Each new gesture turns handling back on. When this view
 * can scroll and has a parent scroll view set, it switches the parent off for that gesture.
 * Because the parent sees the down event first and turns itself back on there, the child's
 * switch-off afterwards holds for the rest of that gesture.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling. setTouch(false) during a gesture leaves the rest of that
 * gesture to others; the next gesture scrolls again.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollChanged {
        void onScrollChanged(ObservableScrollView who, int l, int t, int oldl, int oldt);
    }

    public interface OnOverScrollListener {
        void onScrollUpdated(ObservableScrollView view, int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    private OnScrollChanged scrollListener;
    private OnOverScrollListener overScrollListener;
    private ObservableScrollView parentScrollView;
    /**
     * While false, both intercepting and touch handling return false without reaching ScrollView,
     * so no dragging starts.
     */
    private boolean touch = true;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(OnScrollChanged listener) {
        scrollListener = listener;
    }

    public void setOverScrolledListener(OnOverScrollListener listener) {
        overScrollListener = listener;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    /** An outer scroll view that keeps off gestures begun here while this view can scroll. */
    public void setParentScrollView(ObservableScrollView parent) {
        parentScrollView = parent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every new gesture starts with handling on, undoing any earlier setTouch(false).
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touch = true;
            // The parent is switched off only if this view can scroll in at least one direction; a
            // view that cannot scroll leaves the gesture to the parent.
            if (parentScrollView != null && (canScrollVertically(1) || canScrollVertically(-1))) {
                parentScrollView.setTouch(false);
            }
        }
        // Checking touch first skips ScrollView's own interception entirely while handling is
        // switched off.
        return touch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touch && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // This fires after ScrollView has updated its position, so the listener sees the new
            // offsets.
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (overScrollListener != null) {
            // clampedX and clampedY are passed on as received, so the listener can tell when the
            // view hit an edge.
            overScrollListener.onScrollUpdated(this, scrollX, scrollY, clampedX, clampedY);
        }
    }
}
