package com.drabefen.onlinecall.websocket;

/**
 * Keeps the requests that wait for their reply.
 */
public interface SocketEventListener {

    /** Forgets a request that timed out. */
    void removeRequest(PendingRequest request);
}
