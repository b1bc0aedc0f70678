package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's record of one room member. Codes: userRight 1 viewer, 2 guest,
 * 3 host; terminalType 4 mobile, 16 web; dataState 0 idle, 1 paused, 2 sharing.
 */
public class RoomUserInfo {
    public long userID;
    public String strNickName = "";
    public String strUserName = "";
    public byte userRight;
    public byte dataState;
    public byte vncState;
    public byte vncAudioId;
    public int audioShareID;
    public int videoShareID;
    public int mediaShareState;
    public int terminalType;
    public int wbMarkState;
    public int enableChat;
    public VideoChannelManager vclmgr = new VideoChannelManager();
    public AudioChannel audioChannel = new AudioChannel();
}
