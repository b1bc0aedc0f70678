/*
 * Callback interface notified whenever the scroll position changes.
 */
package com.quaralia.ejs.view.webview;

/**
 * @description：滑动回调
 */

public interface EJSScrollListener {
    /**
     * Takes the new offsets first, then the previous ones.
     */
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop);
}
