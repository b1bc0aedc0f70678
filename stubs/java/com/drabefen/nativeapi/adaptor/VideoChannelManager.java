package com.drabefen.nativeapi.adaptor;

import java.util.ArrayList;

/**
 * Stand-in for the native core's list of a room member's video channels.
 */
public class VideoChannelManager {

    private final ArrayList<VideoChannel> channels = new ArrayList<>();

    public long getChannelCount() {
        return channels.size();
    }

    public VideoChannel getChannel(int index) {
        return channels.get(index);
    }

    public ArrayList<VideoChannel> getChannelList() {
        return channels;
    }

    public void clear() {
        channels.clear();
    }
}
