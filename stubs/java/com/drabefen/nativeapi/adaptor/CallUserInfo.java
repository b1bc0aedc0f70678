package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's record of a telephone member called through the room's call
 * gateway: id (the member's user id once in the room), number, name and call state.
 */
public class CallUserInfo {
    public long id;
    public String userPhoneNumber;
    public String userNickname;
    public int callStatus;
}
