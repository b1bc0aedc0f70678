package com.quaralia.core.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * The answer of a request or a plug-in action. An interface on purpose: RxResponseHandler reads the
 * result type from getGenericInterfaces().
 */
public interface ResponseCallback<T> {
    void onResponse(@Nullable T result);

    void onFailure(int code, @Nullable String message, @Nullable JsonObject data);
}
