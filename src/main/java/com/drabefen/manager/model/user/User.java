/*
 * Wraps a native RoomUserInfo and answers role, sharing, audio, video and priority questions by
 * reading its numeric state codes. userRight 1, 2 and 3 mean viewer, guest and host, matching the
 * cases UserFactory switches on. Meeting-wide permissions come from the MeetingModel singleton and
 * the local user id from UserManager, so results follow those as they change. setUserInfo swaps
 * the wrapped record in place, so every check reads the latest record.
 */
package com.drabefen.manager.model.user;

import com.drabefen.manager.model.MeetingModel;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.VideoChannel;
import com.drabefen.nativeapi.adaptor.VideoChannelManager;
import com.drabefen.nativeapi.interfaces.UserManager;

import java.util.ArrayList;

public abstract class User {
    /**
     * Priorities are compared as plain ints: mobile users rank below every userRight value, and
     * data sharers sit one below the local user.
     */
    private static final int MOBILE_PRIORITY = -100;
    private static final int HOST_PRIORITY_LOCAL = 100;
    private static final int PRESENTER_PRIORITY = HOST_PRIORITY_LOCAL - 1;

    protected RoomUserInfo userInfo;

    protected User(RoomUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setUserInfo(RoomUserInfo userInfo) {
        this.userInfo = userInfo;
    }




    public boolean isNotViewer(){
        return !isViewer();
    }

    public boolean canOperateDevice() {
        return !isViewer() && !MeetingModel.getInstance().isAudioOnly();
    }

    public boolean isParticipant(){
        return !isViewer();
    }

    /**
     * 非围观且非语音会议
     */
    public boolean canControlVideo(){
        // canOperateDevice already excludes viewers, so this gives the same result as
        // canOperateDevice.
        return canOperateDevice() && isNotViewer();
    }

    /**
     * {@link #isChatEnabled()}
     * {@link MeetingModel#isPubChatEnabled()}
     * {@link MeetingModel#isChatEnabled()}
     */
    public boolean canUseVideoCall(){
        MeetingModel meetingModel = MeetingModel.getInstance();
        // All three must hold: meeting chat, public chat and this user's enableChat equal to 1.
        return meetingModel.isChatEnabled()
                && meetingModel.isPubChatEnabled()
                && isChatEnabled();
    }

    public boolean canUseAudioCall(){
        MeetingModel meetingModel = MeetingModel.getInstance();
        // Same as canUseVideoCall but with the point-to-point chat flag in place of public chat.
        return meetingModel.isChatEnabled()
                && meetingModel.isP2PChatEnabled()
                && isChatEnabled();
    }

    /**
     *
     * @return 是否主要讲者/主持人
     */
    public boolean isMainPresenter() {
        return isPresenter();
    }

    public boolean isHostRole() {
        // Same test as isHost.
        return userInfo.userRight == 3;
    }

    public boolean isOnlineParticipant() {
        return isParticipant();
    }

    public boolean isPresenter() {
        // True for a host even when that host is not sharing data.
        return isHost() || hasDataSharing();
    }

    public boolean hasDataSharing() {
        return userInfo.dataState == 2;
    }

    public boolean isDataPaused() {
        return userInfo.dataState == 1;
    }

    public boolean isDataIdle() {
        return userInfo.dataState == 0;
    }

    public boolean isDataActive() {
        // Any dataState other than 0 counts as active, including 1, the paused state.
        return !isDataIdle();
    }

    public boolean isRemoteControlling() {
        return userInfo.vncState == 2;
    }

    public byte getVncAudioId() {
        return userInfo.vncAudioId;
    }

    public boolean isSharingMedia() {
        // A blocked share (mediaShareState 1) with non-zero ids makes both this and
        // isNotSharingMedia false, so the two are not exact opposites.
        return (userInfo.audioShareID != 0 || userInfo.videoShareID != 0)
                && userInfo.mediaShareState != 1;
    }

    public boolean isMediaShareBlocked() {
        return userInfo.mediaShareState == 1;
    }

    public boolean isNotSharingMedia() {
        return userInfo.audioShareID == 0 && userInfo.videoShareID == 0;
    }

    public boolean isMobileTerminal() {
        return userInfo.terminalType == 4;
    }

    public boolean hasVideoChannel() {
        if (userInfo.vclmgr == null) {
            return false;
        }
        // A channel manager with zero channels counts as no video.
        return userInfo.vclmgr.getChannelCount() > 0;
    }

    public boolean hasAudio() {
        // Assumes audioChannel is non-null, as do the three audio state methods below.
        return userInfo.audioChannel.hasAudio == 1;
    }

    public boolean isRemoteIdle() {
        return userInfo.vncState == 0;
    }

    public final boolean isLocalUser() {
        return UserManager.getInstance().getLocalUserID() == userInfo.userID;
    }

    public VideoChannelManager getVideoChannelManager() {
        return userInfo.vclmgr;
    }

    public long getUserId() {
        return userInfo.userID;
    }

    public String getDisplayName() {
        // Prefers the nickname, then the user name, then an empty string, so it never returns
        // null.
        if (userInfo.strNickName == null) {
            if (userInfo.strUserName == null) {
                return "";
            } else {
                return userInfo.strUserName;
            }
        } else {
            return userInfo.strNickName;
        }
    }

    public ArrayList<VideoChannel> getVideoChannels() {
        if (userInfo.vclmgr == null) {
            // Returns a new empty list when there is no channel manager, so callers can iterate
            // without a null check.
            return new ArrayList<>();
        }
        return userInfo.vclmgr.getChannelList();
    }

    public boolean isWebTerminal() {
        return userInfo.terminalType == 16;
    }

    public boolean isHost() {
        return userInfo.userRight == 3;
    }

    public boolean isViewer() {
        return userInfo.userRight == 1;
    }

    public boolean isGuest() {
        return userInfo.userRight == 2;
    }

    public boolean isAudioConnected() {
        return userInfo.audioChannel.state == 2;
    }

    public boolean isAudioConnecting() {
        return userInfo.audioChannel.state == 1;
    }

    public boolean isAudioIdle() {
        return userInfo.audioChannel.state == 0;
    }

    public boolean isVideoStateDone() {
        return userInfo.vclmgr != null && userInfo.vclmgr.hasStateDone();
    }

    public boolean isVideoStatePending() {
        // Exact negation of isVideoStateDone, so a missing channel manager counts as pending.
        return userInfo.vclmgr == null || !userInfo.vclmgr.hasStateDone();
    }

    public boolean isWhiteboardMarked() {
        return userInfo.wbMarkState == 2;
    }


    /**
     * 获取优先级等级
     */
    public int getPriorityLevel() {
        int priority;
        // Check order settles overlaps: a local mobile user gets -100, a local non-mobile user
        // 100, a sharing remote user 99, and anyone else their userRight, such as 3 for a remote
        // host.
        if (isMobileTerminal()) {
            priority = MOBILE_PRIORITY;
        } else if (isLocalUser()) {
            priority = HOST_PRIORITY_LOCAL;
        } else if (hasDataSharing()) {
            priority = PRESENTER_PRIORITY;
        } else {
            priority = userInfo.userRight;
        }
        return priority;
    }

    private boolean isChatEnabled() {
        return userInfo.enableChat == 1;
    }

    public boolean isVideoChannelActive(byte channelId) {
        // Channel state 2 is the only active value; no channel manager means inactive.
        return userInfo.vclmgr != null && userInfo.vclmgr.getChannelState(channelId) == 2;
    }
}
