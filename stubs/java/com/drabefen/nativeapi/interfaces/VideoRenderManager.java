package com.drabefen.nativeapi.interfaces;

import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native core's video renderer. It draws nothing: it keeps one render per
 * user video, with its surface and whether it is paused.
 */
public class VideoRenderManager {

    private static final VideoRenderManager INSTANCE = new VideoRenderManager();

    private final Map<Long, SurfaceView> renders = new HashMap<>();
    private long nextId = 1;

    public static VideoRenderManager getInstance() {
        return INSTANCE;
    }

    public synchronized long addRemoteRender(long userId, byte mediaId, SurfaceView view, VideoRenderNotify notify) {
        long id = nextId++;
        renders.put(id, view);
        return id;
    }

    public synchronized void setRemoteRenderWnd(long renderId, SurfaceView view, VideoRenderNotify notify) {
        if (renders.containsKey(renderId)) {
            renders.put(renderId, view);
        }
    }

    public synchronized void removeRemoteRender(long renderId) {
        renders.remove(renderId);
    }

    public void pauseRender(long renderId, boolean pause) {
    }

    public void setRemoteRenderDisplayMode(long renderId, int mode) {
    }

    public synchronized int getRenderCount() {
        return renders.size();
    }
}
