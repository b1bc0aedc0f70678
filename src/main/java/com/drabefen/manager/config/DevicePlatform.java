package com.drabefen.manager.config;

/**
 * The name of the kind of device the meeting layer runs on, used in its folder names.
 */
public class DevicePlatform {

    public static String getPlatformName() {
        return "android";
    }
}
