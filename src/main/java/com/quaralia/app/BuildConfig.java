package com.quaralia.app;

/**
 * Build settings of this build, a debug build (what the Android build tools would generate).
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
