package com.drabefen.nativeapi.interfaces;

/**
 * Stand-in for the native meeting core's entry point (the vendor's native library is not to be had
 * here): init takes the product, the config text and the log folder and starts nothing; the config
 * text is kept for the room start-up, which reads its room list.
 */
public class MeetingCore {

    /** The kind of device the core runs on. */
    public enum MeetingCorePlatform {
        ANDROID_PHONE
    }

    private static final MeetingCore INSTANCE = new MeetingCore();

    public static MeetingCore getInstance() {
        return INSTANCE;
    }

    private String configXml = "";

    public void init(String productName, String configXml, String logDir, MeetingCorePlatform platform) {
        this.configXml = configXml;
    }

    String getConfigXml() {
        return configXml;
    }
}
