package com.drabefen.nativeapi.interfaces;

/**
 * Stand-in for the native core's listener of a room startup (login to the meeting server and entry
 * into the room).
 */
public interface StartupRoomConfStateNotify {
    void onUserCancel();

    void onSessionClosed();

    void onSessionCreateFailed();

    /** Progress of the startup: above 6 the user is in the room. */
    void onState(int state);

    /** The server asks for the room password. */
    void inputRoomPassword(String title);

    void onNeedUpdate(boolean force, String version, String[] urls);

    /** The startup's end: 0 entered, else the server's error code. */
    void onActionResult(int result);
}
