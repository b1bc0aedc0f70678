package com.quaralia.app.bean;

/**
 * The newest app version as checksoftwareupdate answers it.
 */
public class UpdateBean {
    /** 1 when the update is mandatory. */
    public int must;
    public String versionname;
    public String message;
    /** Where the APK is downloaded from. */
    public String url;
}
