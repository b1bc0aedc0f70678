package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's record of this terminal: its name and the room and user it is in.
 */
public class TerminalDeviceInfo {
    public String terminalName;
    public long roomID;
    public long userID;
}
