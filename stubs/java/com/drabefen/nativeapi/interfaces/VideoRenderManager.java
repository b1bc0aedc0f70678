package com.drabefen.nativeapi.interfaces;

import android.view.SurfaceView;

/**
 * Stand-in for the native core's video renderer. It draws nothing: each render added gets a new
 * id, and the other calls do nothing.
 */
public class VideoRenderManager {

    private static final VideoRenderManager INSTANCE = new VideoRenderManager();

    private long nextId = 1;

    public static VideoRenderManager getInstance() {
        return INSTANCE;
    }

    public synchronized long addRemoteRender(long userId, byte mediaId, SurfaceView view, VideoRenderNotify notify) {
        return nextId++;
    }

    public void setRemoteRenderWnd(long renderId, SurfaceView view, VideoRenderNotify notify) {
    }

    public void removeRemoteRender(long renderId) {
    }

    public void pauseRender(long renderId, boolean pause) {
    }

    public void setRemoteRenderDisplayMode(long renderId, int mode) {
    }
}
