package com.drabefen.nativeapi.interfaces;

/**
 * Stand-in for the native core's media receiver. No media arrives here, so starting, stopping
 * and pausing a user's media do nothing.
 */
public class MultiAvmp {

    private static final MultiAvmp INSTANCE = new MultiAvmp();

    public static MultiAvmp getInstance() {
        return INSTANCE;
    }

    public void startRecvMedia(long userId, byte mediaType, byte mediaId, long renderId) {
    }

    public void stopRecvMedia(long userId, byte mediaType, byte mediaId) {
    }

    public void pauseRecvMedia(long userId, byte mediaType, byte mediaId, boolean pause) {
    }
}
