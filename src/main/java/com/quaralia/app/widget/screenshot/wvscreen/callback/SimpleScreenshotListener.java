/*
 * Makes onPreStart and onFail no-ops, so subclasses only have to implement onSuccess.
 */
package com.quaralia.app.widget.screenshot.wvscreen.callback;

/**
 * 简单的截屏状态Listener
 */
public abstract class SimpleScreenshotListener implements ScreenshotListener {

    @Override
    public void onPreStart() {

    }

    @Override
    public void onFail(int code, String message) {

    }

}
