package com.drabefen.manager.config;

/**
 * The meeting client's local settings.
 */
public class ConfigEntity {
    /** Keep the meeting server last used instead of forcing serverIp. */
    public boolean isSaveDefaultServer = true;
    /** The default meeting server address. */
    public String serverIp = "";
    /** The local camera's video settings; valid once saved. */
    public int videoFrameRate;
    public int videoBitrate;
    public int codec = 3;
    public String videoSize = "640*480";
    public boolean denoise;
    public boolean showSysTime;
    public boolean upsideDown;
    public int encoderMode;
    public boolean isConfigValid;
}
