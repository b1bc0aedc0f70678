package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's login settings record.
 */
public class LoginParam {
    /** Whether lastServerAddr is forced as the login server. */
    public boolean setServerAddr;
    public String lastServerAddr = "";
    public String loginAddrLink = "";
    public String lastUserName;
    public String userPassword;
    /** 1 account and password, 2 anonymous with lastNickName. */
    public int userLoginType;
    public boolean loginWithUnRegister;
    public long loginRoomID;
    /** The room password sent when the server asks for one; null sends none. */
    public String roomPassword;
    public String lastNickName;
}
