package com.drabefen.nativeapi.interfaces;

/**
 * Stand-in for the native core's listener of the terminal online server.
 */
public interface TerminalOnlineServerNotify {
    /** 0: connected. */
    void onConnectToTerminalServer(int state);

    void onUpdateTerminalState(int state);

    void onQueryBind(String key, String value);

    void onSessionCreateFailed();

    void onSessionClosed();
}
