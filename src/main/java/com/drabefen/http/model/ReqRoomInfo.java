package com.drabefen.http.model;

/**
 * A meeting room to create or edit; null texts and a max user count of -1 are not sent.
 */
public class ReqRoomInfo {
    private int roomId;
    private String roomName;
    private String verifyMode;
    private int maxUserCount = -1;
    private String ifRoomPwd;
    private String password;
    private String ifChairPwd;
    private String chairPassword;

    public int getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getVerifyMode() {
        return verifyMode;
    }

    public int getMaxUserCount() {
        return maxUserCount;
    }

    public String getIfRoomPwd() {
        return ifRoomPwd;
    }

    public String getPassword() {
        return password;
    }

    public String getIfChairPwd() {
        return ifChairPwd;
    }

    public String getChairPassword() {
        return chairPassword;
    }
}
