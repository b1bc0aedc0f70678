package com.drabefen.onlinecall.websocket;

import java.util.concurrent.ScheduledFuture;

/**
 * A sent request that waits for its reply, found by its CmdId. Run by the scheduler when its time is
 * up: it is then forgotten and its callback told of the timeout.
 */
public class PendingRequest<T> implements Runnable {

    private final int cmdId;
    private final String content;
    private ResultCallback<T> callback;
    private ScheduledFuture<?> timeoutFuture;
    private SocketEventListener owner;

    public PendingRequest(int cmdId, String content) {
        this.cmdId = cmdId;
        this.content = content;
    }

    public void setCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    public void setTimeoutFuture(ScheduledFuture<?> timeoutFuture) {
        this.timeoutFuture = timeoutFuture;
    }

    public void setOwner(SocketEventListener owner) {
        this.owner = owner;
    }

    public Integer getRequestId() {
        return cmdId;
    }

    public void cancelTimer() {
        if (timeoutFuture != null) {
            timeoutFuture.cancel(false);
        }
    }

    /** The reply came with Result 0; result is its JSON text (null for the heartbeat). */
    @SuppressWarnings("unchecked")
    public void succeed(String result) {
        callback.onSuccess((T) result);
    }

    public void fail(int errorCode) {
        callback.onError(errorCode);
    }

    @Override
    public void run() {
        if (owner != null) {
            owner.removeRequest(this);
        }
        callback.onTimeout();
    }

    @Override
    public String toString() {
        return "PendingRequest{" + content + "}";
    }
}
