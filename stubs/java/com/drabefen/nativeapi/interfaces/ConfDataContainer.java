package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.NetworkParam;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.adaptor.VideoParam;

/**
 * Stand-in for the native core's in-memory login cache: keeps the login and network settings and
 * the room being entered that it is given.
 */
public class ConfDataContainer {

    private static final ConfDataContainer INSTANCE = new ConfDataContainer();

    private LoginParam loginParam = new LoginParam();
    private NetworkParam networkParam = new NetworkParam();
    private RoomInfo currentRoomInfo = new RoomInfo();

    public static ConfDataContainer getInstance() {
        return INSTANCE;
    }

    public LoginParam getLoginInfoFromCache() {
        return loginParam;
    }

    public void setLoginInfoToCache(LoginParam loginParam) {
        this.loginParam = loginParam;
    }

    public NetworkParam getLoginNetworkParamFromCache() {
        return networkParam;
    }

    public void setLoginNetworkParamToCache(NetworkParam networkParam) {
        this.networkParam = networkParam;
    }

    /** The cache is the only store here, so there is nothing more to write. */
    public void saveLoginParamFromCache() {
    }

    public RoomInfo getCurrentRoomInfo() {
        return currentRoomInfo;
    }

    public void setCurrentRoomInfo(RoomInfo roomInfo) {
        currentRoomInfo = roomInfo;
    }

    /** Leaves the room being entered: the current room goes back to none, the roster empties. */
    public void exitMeetingRoom() {
        currentRoomInfo = new RoomInfo();
        UserManager.getInstance().leaveRoom();
    }

    /** The local encoder settings; the stand-in encodes nothing. */
    public void applyVideoParam(VideoParam videoParam) {
    }
}
