package com.drabefen.fastmeetingcloud.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.drabefen.fastmeetingcloud.view.VideoScreenView;
import com.drabefen.manager.model.VideoItem;

/**
 * Sizes a video's surface inside its window.
 */
public class VideoHelper {

    /** The camera preview size as shown: width and height swap in portrait. Null without one. */
    public static Point adjustCameraSize(Context context, VideoItem item, Camera.Size size) {
        if (size == null) {
            return null;
        }
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return portrait ? new Point(size.height, size.width) : new Point(size.width, size.height);
    }

    /**
     * The surface fills the window, or, with a known video size and a laid-out window, keeps the
     * video's proportions centred: inside the window in display mode 3 (big and full-screen
     * windows), covering it otherwise.
     */
    public static FrameLayout.LayoutParams computeSurfaceViewParam(Point videoSize, int displayMode, VideoScreenView view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (videoSize == null || videoSize.x <= 0 || videoSize.y <= 0 || width <= 0 || height <= 0) {
            return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        }
        float scale = displayMode == 3
                ? Math.min((float) width / videoSize.x, (float) height / videoSize.y)
                : Math.max((float) width / videoSize.x, (float) height / videoSize.y);
        return new FrameLayout.LayoutParams((int) (videoSize.x * scale), (int) (videoSize.y * scale), Gravity.CENTER);
    }
}
