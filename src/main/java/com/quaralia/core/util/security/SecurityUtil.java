package com.quaralia.core.util.security;

import com.quaralia.core.application.AppContext;

public class SecurityUtil {

    /**
     * Seed of the local database key: the application's package name.
     */
    public static String getKeySeed() {
        return AppContext.getContext().getPackageName();
    }
}
