/*
 * Gson fills the fields from the push's JSON, with the annotations mapping its capitalised keys to
 * the Java names; a key absent from the push leaves 0 or null.
 */
package com.drabefen.onlinecall.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An incoming call (websocket push 50207): who calls, the call type and the room to join.
 */
public class CalloutNotify {

    /**
     * The annotation string, not the Java field name, must match the key as sent; renaming the
     * field does not change parsing.
     */
    @SerializedName("FromUserId")
    private int fromUserId;
    @SerializedName("FromCornet")
    private int fromCornet;
    @SerializedName("FromPhone")
    private String fromPhone;
    @SerializedName("RequestType")
    private int requestType;
    @SerializedName("RoomId")
    private int roomId;
    /**
     * Null when the push carries no RoomList, so check before iterating.
     */
    @SerializedName("RoomList")
    private List<Room> roomList;

    public int getFromUserId() {
        return fromUserId;
    }

    public int getFromCornet() {
        return fromCornet;
    }

    public String getFromPhone() {
        return fromPhone;
    }

    public int getRequestType() {
        return requestType;
    }

    public int getRoomId() {
        return roomId;
    }

    public List<Room> getRoomList() {
        return roomList;
    }

    /** A room terminal called along with the caller. */
    public static class Room {
        /**
         * Each RoomList entry supplies its own RoomNumber and RoomName keys.
         */
        @SerializedName("RoomNumber")
        private int roomNumber;
        @SerializedName("RoomName")
        private String roomName;

        public int getRoomNumber() {
            return roomNumber;
        }

        public String getRoomName() {
            return roomName;
        }
    }
}
