package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.TerminalConnectInfo;
import com.drabefen.nativeapi.adaptor.TerminalDeviceInfo;

/**
 * Stand-in for the native core's store of the terminal server address and this terminal's record.
 */
public class TerminalOnlineDataContainer {

    private static final TerminalOnlineDataContainer INSTANCE = new TerminalOnlineDataContainer();

    private TerminalConnectInfo connectInfo = new TerminalConnectInfo();
    private TerminalDeviceInfo deviceInfo;

    public static TerminalOnlineDataContainer getInstance() {
        return INSTANCE;
    }

    public void init(TerminalConnectInfo connectInfo) {
        this.connectInfo = connectInfo;
    }

    public void setTerminalConnectInfo(TerminalConnectInfo connectInfo) {
        this.connectInfo = connectInfo;
    }

    TerminalConnectInfo getTerminalConnectInfo() {
        return connectInfo;
    }

    public void setTerminalDeviceInfo(TerminalDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public TerminalDeviceInfo getTerminalDeviceInfo() {
        return deviceInfo;
    }
}
