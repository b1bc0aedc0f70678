package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's video channel of a room member: state 0 closed, 2 open.
 */
public class VideoChannel {
    public byte id;
    public int state;
    public int operation;
}
