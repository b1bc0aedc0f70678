package com.drabefen.onlinecall.entity;

/**
 * Reply of the room-create request: the new room under "result".
 */
public class CallHistory {

    private Room result;

    public Room getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "CallHistory{roomId=" + (result == null ? null : result.roomId) + "}";
    }

    /** The created room. */
    public static class Room {
        private long roomId;

        public long getRoomId() {
            return roomId;
        }
    }
}
