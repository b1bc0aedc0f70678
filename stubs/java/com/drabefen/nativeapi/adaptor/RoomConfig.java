package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's room settings: enableVideo 1 for a video product, else audio
 * only, and the video size.
 */
public class RoomConfig {
    public int enableVideo = 1;
    public int videoWidth = 640;
    public int videoHeight = 480;
}
