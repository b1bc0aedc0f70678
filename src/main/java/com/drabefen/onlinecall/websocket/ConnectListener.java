/*
 * Tells whether an attempt to open the websocket succeeded or failed.
 */
package com.drabefen.onlinecall.websocket;

/**
 * Outcome of WebSocketManager.connect.
 */
public interface ConnectListener {

    void onConnected();

    void onConnectFailed();
}
