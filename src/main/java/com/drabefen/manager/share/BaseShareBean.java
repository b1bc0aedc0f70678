package com.drabefen.manager.share;

import com.drabefen.nativeapi.adaptor.RoomWndState;

/**
 * One shared item of the room's data area (a whiteboard, a screen or a media share): its kind,
 * its id in the room and whether it is the one shown.
 */
public class BaseShareBean {
    final RoomWndState.DataType type;
    final long id;
    boolean show;

    BaseShareBean(RoomWndState.DataType type, long id) {
        this.type = type;
        this.id = id;
    }

    public boolean isShow() {
        return show;
    }
}
