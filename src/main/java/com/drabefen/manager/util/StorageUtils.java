/*
 * Gives the absolute path of the app's internal files folder, through BaseApplication's context.
 */
package com.drabefen.manager.util;

import com.drabefen.manager.application.BaseApplication;

/**
 * The app's private data folder.
 */
public class StorageUtils {

    public static String getDataDir() {
        return BaseApplication.getContext().getFilesDir().getAbsolutePath();
    }
}
