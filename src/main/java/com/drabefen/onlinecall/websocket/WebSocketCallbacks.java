package com.drabefen.onlinecall.websocket;

/**
 * Sends the requests that SessionManager builds.
 */
public interface WebSocketCallbacks {

    /**
     * Sends content; the reply with the same CmdId (or a timeout) goes to callback, when one is
     * given.
     */
    <T> void sendRequest(int cmdId, String content, ResultCallback<T> callback);
}
