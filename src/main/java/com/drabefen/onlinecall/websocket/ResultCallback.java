/*
 * Delivers the outcome of one request: a result, an error code or a timeout.
 */
package com.drabefen.onlinecall.websocket;

public interface ResultCallback<T> {
    int CODE_CANCELLED = -100;// 发送请求已被取消
    int CODE_FAILED = -99;// 发送请求的接口调用失败

    void onSuccess(T result);

    void onError(int errorCode);

    void onTimeout();
}
