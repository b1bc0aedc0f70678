package com.drabefen.manager.share;

import com.drabefen.nativeapi.adaptor.RoomWndState;

/**
 * Limits the whiteboards a room may have open at once.
 */
public class WhiteBoardManager {

    /** The most whiteboards open at once. */
    public static final int MAX_BOARDS = 16;

    private WhiteBoardManager() {
    }

    public static boolean isFull() {
        return ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_WHITEBOARD).size() >= MAX_BOARDS;
    }
}
