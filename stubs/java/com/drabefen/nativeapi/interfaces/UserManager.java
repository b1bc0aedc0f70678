package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the native core's room roster. The room start-up stand-in puts the local member in
 * when the room is entered (a host, named after the login); leaving the room empties it.
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private final Map<Long, RoomUserInfo> users = new LinkedHashMap<>();

    private RoomUserInfo localUser;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public synchronized RoomUserInfo getLocalUser() {
        return localUser;
    }

    public synchronized long getLocalUserID() {
        return localUser == null ? 0 : localUser.userID;
    }

    public synchronized RoomUserInfo getUser(long userId) {
        return users.get(userId);
    }

    synchronized void enterRoom(LoginParam login) {
        localUser = new RoomUserInfo();
        localUser.userID = users.size() + 1;
        localUser.strUserName = login.userLoginType == 2 ? "" : login.lastUserName;
        localUser.strNickName = login.userLoginType == 2 ? login.lastNickName : login.lastUserName;
        localUser.userRight = 3;
        localUser.terminalType = 4;
        users.put(localUser.userID, localUser);
    }

    synchronized void leaveRoom() {
        users.clear();
        localUser = null;
    }
}
