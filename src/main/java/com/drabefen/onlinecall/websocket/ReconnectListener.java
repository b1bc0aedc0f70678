package com.drabefen.onlinecall.websocket;

/**
 * Told when the websocket connects again after it was lost.
 */
public interface ReconnectListener {

    void onSocketReconnect();
}
