package com.quaralia.app;

/**
 * Build settings of this build, a debug build (what the Android build tools would generate).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.quaralia.app";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "7.5.1";
}
