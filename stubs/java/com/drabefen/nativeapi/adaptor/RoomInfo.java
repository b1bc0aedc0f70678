package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's meeting-room record.
 */
public class RoomInfo {
    public long roomID;
    public String roomName = "";
    /** 1 when the chat, the private chat or the public chat is on. */
    public int enableChat;
    public int enableP2PChat;
    public int enablePubChat;
}
