/*
 * Answers questions about the local room user by reading its RoomUserInfo from UserManager on
 * every call, so results follow the current native state and nothing is cached. The instance
 * methods compare the local user's userRight, dataState and audio channel state against fixed
 * codes, while the two static helpers inspect a remote user's video channel manager instead.
 */
package com.drabefen.manager.meeting;

import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.VideoChannel;
import com.drabefen.nativeapi.interfaces.UserManager;

public class LocalUserPermissions {

    private static LocalUserPermissions localUserPermissions;

    /**
     * Lazily creates the one shared instance; synchronized so two threads cannot each create one.
     */
    public static synchronized LocalUserPermissions getInstance() {
        if (localUserPermissions == null) {
            localUserPermissions = new LocalUserPermissions();
        }
        return localUserPermissions;
    }

    /**
     * Denied if either userRight or dataState equals 1.
     */
    public boolean canUseDataChannel() {
        RoomUserInfo localUserInfo = UserManager.getInstance().getLocalUser();
        return localUserInfo.userRight != 1
                && localUserInfo.dataState != 1;
    }

    public boolean canUseAudio() {
        RoomUserInfo localUserInfo = UserManager.getInstance().getLocalUser();
        return localUserInfo.userRight != 1
                && localUserInfo.audioChannel.state != 1;
    }

    /**
     * Either match is enough, so a user with userRight 3 passes whatever the data state.
     */
    public boolean isPresenterOrSharing() {
        RoomUserInfo localUserInfo = UserManager.getInstance().getLocalUser();
        return localUserInfo.userRight == 3
                || localUserInfo.dataState == 2;
    }

    public boolean isDataSharing() {
        RoomUserInfo localUserInfo = UserManager.getInstance().getLocalUser();
        return localUserInfo.dataState == 2;
    }

    public boolean isPresenter() {
        RoomUserInfo localUserInfo = UserManager.getInstance().getLocalUser();
        return localUserInfo.userRight == 3;
    }

    public boolean isRestricted() {
        return false;
    }

    /**
     * Returns true at the first non-null channel whose state is 2, skipping null channels; zero
     * channels gives false. Example: states 1 then 2 return true at index 1.
     */
    public static boolean hasActiveVideo(RoomUserInfo remoteUser) {

        if (remoteUser.vclmgr.getChannelCount() != 0) {
            for (byte index = 0; index < remoteUser.vclmgr.getChannelCount(); index++) {
                VideoChannel channel = remoteUser.vclmgr.getChannel(index);
                if (channel != null) {
                    if (channel.state == 2) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 用户是否含有视频通道（与通道的状态无关）
     */
    public static boolean hasVideoChannels(RoomUserInfo remoteUser) {

        return remoteUser.vclmgr.getChannelCount() > 0;
    }
}
