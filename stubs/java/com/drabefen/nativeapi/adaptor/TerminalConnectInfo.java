package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's address of the terminal online server.
 */
public class TerminalConnectInfo {
    public String serverAddress;
    public int serverPort;
}
