/*
 * Passes SimpleObserver's unwrapped success and error outcomes to a ResponseCallback.
 * SimpleRequest uses it to deliver platform replies. When the callback is null, the outcome is
 * dropped.
 */
package com.quaralia.core.rxjava.observer;

import com.quaralia.core.net.ResponseCallback;
import com.google.gson.JsonObject;

/**
 * A SimpleObserver that hands its outcome to a ResponseCallback.
 */
public class CallbackObserver<T> extends SimpleObserver<T> {
    private final ResponseCallback<T> callback;

    public CallbackObserver(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    protected void onSuccess(T data) {
        if (callback != null) {
            callback.onResponse(data);
        }
    }

    @Override
    protected void onError(int code, String msg, JsonObject data) {
        if (callback != null) {
            callback.onFailure(code, msg, data);
        }
    }
}
