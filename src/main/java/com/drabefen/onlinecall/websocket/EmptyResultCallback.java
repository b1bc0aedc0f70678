/*
 * A ResultCallback that ignores every outcome, for requests whose reply is not needed.
 */
package com.drabefen.onlinecall.websocket;

public class EmptyResultCallback implements ResultCallback<String> {

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void onError(int code) {

    }

    @Override
    public void onTimeout() {

    }
}
