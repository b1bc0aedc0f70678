package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's client settings: product id, first window mode (2 the training
 * layout) and the room settings.
 */
public class ClientConfig {
    public String productID = "";
    public int initWndMode;
    public RoomConfig config = new RoomConfig();
}
