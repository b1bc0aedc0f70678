package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.VideoChannel;

import java.util.ArrayList;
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

    /** Stores the channel in the user's channel list (operation 3 stops it: state 0). */
    public synchronized void writeUserVideoInfo(long userId, VideoChannel channel) {
        RoomUserInfo user = users.get(userId);
        if (user == null) {
            return;
        }
        if (channel.operation == 3) {
            channel.state = 0;
        }
        ArrayList<VideoChannel> list = user.vclmgr.getChannelList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == channel.id) {
                list.set(i, channel);
                return;
            }
        }
        list.add(channel);
    }

    synchronized RoomUserInfo[] getUsers() {
        return users.values().toArray(new RoomUserInfo[0]);
    }

    synchronized void addUser(RoomUserInfo user) {
        users.put(user.userID, user);
    }

    synchronized RoomUserInfo removeUser(long userId) {
        return users.remove(userId);
    }

    /** An id no member has yet. */
    synchronized long newUserId() {
        long id = users.size() + 1;
        while (users.containsKey(id)) {
            id++;
        }
        return id;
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
