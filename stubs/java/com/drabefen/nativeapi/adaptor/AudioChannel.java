package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's audio channel of a room member: state 0 idle, 1 connecting,
 * 2 connected; hasAudio 1 when the member has a microphone.
 */
public class AudioChannel {
    public int state;
    public int hasAudio;
}
