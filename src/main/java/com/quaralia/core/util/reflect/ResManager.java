package com.quaralia.core.util.reflect;

import android.content.Context;

import com.quaralia.core.application.AppContext;

/**
 * Looks up the application's resource ids by name; 0 means no such resource.
 */
public class ResManager {

    public static int getResourseIdByName(String type, String name) {
        Context context = AppContext.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringInt(String name) {
        return getResourseIdByName("string", name);
    }
}
