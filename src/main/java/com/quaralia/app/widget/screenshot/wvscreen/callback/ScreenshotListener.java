package com.quaralia.app.widget.screenshot.wvscreen.callback;

import android.graphics.Bitmap;

/**
 * 截屏状态Listener
 */
public interface ScreenshotListener {
    /**
     * 开始截屏前调用
     */
    void onPreStart();

    /**
     * 截屏成功
     *
     * @param bitmap 返回截屏的Bitmap对象
     */
    void onSuccess(Bitmap bitmap, boolean isLongScreenshot);

    /**
     * 截屏失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onFail(int code, String message);
}
