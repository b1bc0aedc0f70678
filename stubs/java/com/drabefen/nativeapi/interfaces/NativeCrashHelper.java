package com.drabefen.nativeapi.interfaces;

import java.lang.reflect.Method;

/**
 * Stand-in for the native core's crash-dump writer. No native code runs here, so no dump is ever
 * written; initHelper keeps the folder and the callback and answers 0 (ready).
 */
public class NativeCrashHelper {

    private static final NativeCrashHelper INSTANCE = new NativeCrashHelper();

    private String dumpDir;
    private Method callback;

    public static NativeCrashHelper getInstance() {
        return INSTANCE;
    }

    public int initHelper(String dumpDir, Method callback) {
        this.dumpDir = dumpDir;
        this.callback = callback;
        return 0;
    }
}
