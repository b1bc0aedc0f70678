package com.quaralia.ejs.image.callback;

import android.graphics.Bitmap;

/**
 * Implementers receive a start signal, then either a bitmap or an error code with a message.
 */
public interface ImageLoadCallback {
    void onStart();

    void onLoaded(Bitmap bitmap, boolean isAsync);

    /**
     * 图片加载错误
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onError(int code, String msg);
}
