package com.drabefen.manager.share;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * One whiteboard of the room: its page size, how it is scaled and moved on screen, and the strokes
 * drawn on it.
 */
public class WhiteBoard extends BaseShareBean {

    private final int bitmapWidth;
    private final int bitmapHeight;
    final String background;
    final List<Stroke> strokes = new ArrayList<>();
    Stroke current;

    /** A drawn line: its tool, colour and points. */
    public static class Stroke {
        public final int tool;
        public final int color;
        public final Path path = new Path();
        public final List<int[]> points = new ArrayList<>();

        Stroke(int tool, int color) {
            this.tool = tool;
            this.color = color;
        }
    }

    WhiteBoard(long id, String background, int width, int height) {
        super(com.drabefen.nativeapi.adaptor.RoomWndState.DataType.DATA_TYPE_WHITEBOARD, id);
        this.background = background;
        this.bitmapWidth = width;
        this.bitmapHeight = height;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public float getScale() {
        return 1f;
    }

    public float getOffsetX() {
        return 0;
    }

    public float getOffsetY() {
        return 0;
    }

    public List<Stroke> getStrokes() {
        return strokes;
    }
}
