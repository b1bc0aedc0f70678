package com.drabefen.nativeapi.interfaces;

/**
 * Stand-in for the native core's answer to the meeting server's entrance question: the platform
 * type ("public" or other) and its ';'-separated config-centre addresses, or a failure code.
 */
public interface EntranceConfigNotify {

    void onEntranceConfigFailed(int result);

    void onEntranceConfigRep(String platformType, String address);
}
