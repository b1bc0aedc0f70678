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

    /** The state of the channel with this id: 0 closed, 1 paused, 2 open; 0 when there is none. */
    public int getChannelState(int id) {
        for (VideoChannel channel : channels) {
            if (channel.id == id) {
                return channel.state;
            }
        }
        return 0;
    }

    /** Every channel has reached a known state (0, 1 or 2). */
    public boolean hasStateDone() {
        for (VideoChannel channel : channels) {
            if (channel.state < 0 || channel.state > 2) {
                return false;
            }
        }
        return true;
    }

    public void clear() {
        channels.clear();
    }
}
