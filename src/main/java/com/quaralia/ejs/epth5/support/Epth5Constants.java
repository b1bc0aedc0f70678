/*
 * Shared keys, type names, file names and limits; trimTasks keeps at most KEEP_TASK_COUNT + 1
 * tasks.
 */
package com.quaralia.ejs.epth5.support;

public class Epth5Constants {

    public static final String BEAN_KEY = "epth5bean";
    public static final String H5_TYPE = "h5";
    public static final String LOCAL_TYPE = "local";
    /*大于回收的最大数量+1*/
    public static final int KEEP_TASK_COUNT = 5;
    /** debug模式下应用包名的后缀 **/
    public static final String DEBUG_SUFFIX = ".debug";
    public static final String RAM_ALIVE_KEY = "isRAMAlive";
    public static final String EJS_DIR = "ejs";
    public static final String PLUGIN_JSON_FILE = "plugin.json";
    public static final String INFO_PREFIX = "epth5_info_";
    /**
     * Format template with a single %s slot.
     */
    public static final String FILES_MISSING_MESSAGE = "files of epth5(%s) not exists";
}
