package com.drabefen.manager.util;

import java.io.File;

/**
 * Where the logs are: rootPath/log/<day> for the core's, appPath/log/<platform> for the app's.
 */
public class StoragePaths {

    public static String rootPath = PathConfig.ROOT_PATH;

    public static String appPath = PathConfig.ROOT_PATH + File.separator + "app";
}
