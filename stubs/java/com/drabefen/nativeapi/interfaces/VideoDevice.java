package com.drabefen.nativeapi.interfaces;

/**
 * Stand-in for the native core's local video source, which encodes and sends the camera frames
 * it is given. Nothing is sent here: it counts the frames and keeps the last one.
 */
public class VideoDevice {

    private static final VideoDevice INSTANCE = new VideoDevice();

    private int frameCount;
    private byte[] lastFrame;

    public static VideoDevice getInstance() {
        return INSTANCE;
    }

    public synchronized void writeVideoSample(long timestampSeconds, byte[] frame, int length) {
        frameCount++;
        lastFrame = java.util.Arrays.copyOf(frame, length);
    }

    public synchronized int getFrameCount() {
        return frameCount;
    }

    public synchronized byte[] getLastFrame() {
        return lastFrame;
    }
}
