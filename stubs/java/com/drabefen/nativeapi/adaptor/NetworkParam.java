package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's network settings record.
 */
public class NetworkParam {
    /** Whether the server port is forced. */
    public boolean setServerPort;
    public int serverPort;
}
