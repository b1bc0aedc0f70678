package com.drabefen.nativeapi.interfaces;

/**
 * Stand-in for the native core's local video source, which encodes and sends the camera frames
 * it is given. Nothing is sent here.
 */
public class VideoDevice {

    private static final VideoDevice INSTANCE = new VideoDevice();

    public static VideoDevice getInstance() {
        return INSTANCE;
    }

    public void writeVideoSample(long timestampSeconds, byte[] frame, int length) {
    }
}
