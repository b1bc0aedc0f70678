package com.lahm.library;

import android.content.Context;

/**
 * Stand-in for the EasyProtector root/emulator/Xposed checker (not to be had here): it reports a
 * normal device.
 */
public class EasyProtectorLib {

    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        return false;
    }

    public static boolean checkIsRoot() {
        return false;
    }

    public static boolean checkIsXposedExist() {
        return false;
    }
}
