/*
 * Callbacks around a scroll step: before it, on success and on failure. The nested Adapter stubs
 * every hook except onSuccess, which subclasses must implement.
 */
package com.quaralia.app.widget.screenshot.wvscreen.callback;

public interface ScrollListener {
    /**
     * 截屏前调用
     */
    void onPreScroll();

    /**
     * 截屏成功
     */
    void onSuccess();

    /**
     * 截屏失败
     */
    void onFail();

    abstract class Adapter implements ScrollListener {
        @Override
        public void onPreScroll() {

        }

        @Override
        public void onFail() {

        }
    }
}
