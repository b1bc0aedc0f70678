package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.ClientConfig;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.NetworkParam;
import com.drabefen.nativeapi.adaptor.VideoParam;

/**
 * Stand-in for the native core's stored configuration: nothing is stored yet, so each read gives
 * the defaults.
 */
public class ConfConfig {

    private static final ConfConfig INSTANCE = new ConfConfig();

    public static ConfConfig getInstance() {
        return INSTANCE;
    }

    public LoginParam readLoginParam() {
        return new LoginParam();
    }

    public NetworkParam readNetworkParam() {
        return new NetworkParam();
    }

    public ClientConfig readClientConfig() {
        return new ClientConfig();
    }

    /** The room's video settings for channel; nothing is stored, so the defaults. */
    public VideoParam readVideoParam(byte channel) {
        return new VideoParam();
    }
}
