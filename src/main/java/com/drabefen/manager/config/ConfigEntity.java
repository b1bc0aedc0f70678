package com.drabefen.manager.config;

/**
 * The meeting client's local settings.
 */
public class ConfigEntity {
    /** Keep the meeting server last used instead of forcing serverIp. */
    public boolean isSaveDefaultServer = true;
    /** The default meeting server address. */
    public String serverIp = "";
}
