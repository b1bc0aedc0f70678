/*
 * Signals, with no data, that the stored member list has changed.
 */
package com.drabefen.onlinecall.websocket;

public interface MemberListListener {
    public void onMemberListChanged();
}
