package com.drabefen.onlinecall.websocket;

import com.drabefen.onlinecall.entity.CalloutNotify;

/**
 * The service's pushes to an online user, told on the main thread.
 */
public interface EventCallback {

    /** The same account logged in elsewhere and took over (push 50003). */
    void onForcedExit();

    /** Someone calls (push 50207). */
    void onCallReceived(CalloutNotify notify);

    /** The caller with this user id gave up the call (push 50214). */
    void onCallCancel(int fromUserId);

    /** The call type changed (push 50210). */
    void onCallTypeChanged(int calloutType);
}
