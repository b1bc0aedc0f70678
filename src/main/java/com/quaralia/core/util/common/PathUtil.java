package com.quaralia.core.util.common;

import android.content.Context;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.file.FileUtil;

import java.io.File;

/**
 * The app's storage folder: downloads, crash logs, unpacked mini programs and signing files.
 */
public class PathUtil {

    /**
     * The app's folder on external storage (the internal files folder when none is mounted), ending
     * with "/".
     */
    public static String getStoragePath() {
        Context context = AppContext.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The named folder under the storage folder, without a trailing "/".
     */
    public static String getDirPath(String name) {
        return getStoragePath() + name;
    }

    /**
     * Bytes held in the storage folder.
     */
    public static long getCacheSize() {
        return FileUtil.getFileSize(new File(getStoragePath()));
    }
}
