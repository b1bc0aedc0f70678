package com.drabefen.manager.util;

import android.os.Environment;

import java.io.File;

/**
 * The meeting layer's folder on external storage, holding crash and cache files.
 */
public class PathConfig {

    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "hst";
}
