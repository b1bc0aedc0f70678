package com.drabefen.nativeapi.interfaces;

/**
 * Stand-in for the native core's listener of a video renderer: the first frame of a user's video
 * was drawn.
 */
public interface VideoRenderNotify {
    void onVideoRenderNotify(long userId, long renderId);
}
