package com.quaralia.core.config;

/**
 * Names of cached settings shared between the screens that set them and the code that reads them.
 */
public class ConfigKeys {

    /**
     * "1" when the incoming-call popup is switched on (ComingCallSettingActivity, AppReceiver).
     */
    public static String getComingCallKey() {
        return "key_comingCallShow";
    }
}
