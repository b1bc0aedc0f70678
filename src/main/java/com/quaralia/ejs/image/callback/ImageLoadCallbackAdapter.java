package com.quaralia.ejs.image.callback;

/**
 * No-op onStart and onError, so subclasses implement only onLoaded.
 */
public abstract class ImageLoadCallbackAdapter implements ImageLoadCallback {
    @Override
    public void onStart() {

    }

    @Override
    public void onError(int code, String msg) {

    }
}
