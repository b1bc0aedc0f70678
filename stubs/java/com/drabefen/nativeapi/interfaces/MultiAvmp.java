package com.drabefen.nativeapi.interfaces;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the native core's media receiver. No media arrives here: it keeps which user
 * media are being received.
 */
public class MultiAvmp {

    private static final MultiAvmp INSTANCE = new MultiAvmp();

    private final Set<String> receiving = new HashSet<>();

    public static MultiAvmp getInstance() {
        return INSTANCE;
    }

    public synchronized void startRecvMedia(long userId, byte mediaType, byte mediaId, long renderId) {
        receiving.add(userId + "/" + mediaType + "/" + mediaId);
    }

    public synchronized void stopRecvMedia(long userId, byte mediaType, byte mediaId) {
        receiving.remove(userId + "/" + mediaType + "/" + mediaId);
    }

    public void pauseRecvMedia(long userId, byte mediaType, byte mediaId, boolean pause) {
    }

    public synchronized boolean isReceiving(long userId, byte mediaType, byte mediaId) {
        return receiving.contains(userId + "/" + mediaType + "/" + mediaId);
    }
}
