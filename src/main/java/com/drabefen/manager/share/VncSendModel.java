package com.drabefen.manager.share;

/**
 * The local screen share: whether this device's screen is being sent to the room. Nothing in the app
 * sends the screen, so it never is.
 */
public class VncSendModel {

    private static final VncSendModel INSTANCE = new VncSendModel();

    private boolean vnc;

    public static VncSendModel getInstance() {
        return INSTANCE;
    }

    public boolean isVnc() {
        return vnc;
    }
}
