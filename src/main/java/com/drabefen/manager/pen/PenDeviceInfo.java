package com.drabefen.manager.pen;

/**
 * A pen the scanner found: its name, Bluetooth address and connection state (6 connected).
 */
public class PenDeviceInfo {

    private final String name;
    private final String address;
    private final int state;

    public PenDeviceInfo(String name, String address, int state) {
        this.name = name;
        this.address = address;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getState() {
        return state;
    }
}
