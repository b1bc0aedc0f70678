package com.drabefen.manager.model;

import com.drabefen.manager.model.user.User;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.VideoChannelManager;
import com.drabefen.nativeapi.interfaces.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A room member as the meeting screens see it: the role and state queries of User over its
 * RoomUserInfo, with the video items shown for it (setVideoState) and the room's main speaker.
 */
public class MeetingUser extends User {

    /** terminalType of a member dialled in by telephone through the call gateway. */
    public static final int TERMINAL_PHONE = 32;

    /** Stands for a member that is not in the room. */
    public static final MeetingUser EMPTY_USER = new MeetingUser(new RoomUserInfo());

    private final Map<Byte, Byte> videoStates = new HashMap<>();

    public MeetingUser(RoomUserInfo userInfo) {
        super(userInfo);
    }

    public String getNickName() {
        return getDisplayName();
    }

    /** Still in the room's roster. */
    public boolean isOnline() {
        return UserManager.getInstance().getUser(getUserId()) != null;
    }

    /** Takes part in the room (not a viewer), so its window changes go to the room. */
    public boolean isActive() {
        return isNotViewer();
    }

    /** The host or a member sharing data leads the room's windows. */
    public boolean hasWndControl() {
        return isPresenter();
    }

    public boolean isVideoOpened(byte mediaId) {
        Byte state = videoStates.get(mediaId);
        return state != null && state == 2;
    }

    /** The state of the video item shown for mediaId: 2 shown, 0 closed. */
    public void setVideoState(byte mediaId, byte state) {
        videoStates.put(mediaId, state);
    }

    public boolean isCameraOpened() {
        return isVideoChannelActive((byte) 0);
    }

    public boolean isCameraPaused() {
        return userInfo.vclmgr != null && userInfo.vclmgr.getChannelCount() > 0
                && userInfo.vclmgr.getChannelState(0) == 1;
    }

    public boolean isVideoOff() {
        return !isCameraOpened();
    }

    public boolean hasVideo() {
        return hasVideoChannel();
    }

    public boolean canShowVideo() {
        return canControlVideo();
    }

    public List getVideoList() {
        return getVideoChannels();
    }

    public VideoChannelManager getVideoInfo() {
        return getVideoChannelManager();
    }

    public int getSortPriority() {
        return getPriorityLevel();
    }

    public boolean isSpeaker() {
        return SessionManager.getInstance().getMainSpeaker() == this;
    }

    public boolean isMainSpeakAllowed() {
        return isNotViewer() && !isPhoneUser();
    }

    public boolean isPhoneUser() {
        return userInfo.terminalType == TERMINAL_PHONE;
    }

    public boolean isAttender() {
        return !isHost() && isNotViewer();
    }

    /** The member may switch other members' microphones and cameras. */
    public boolean isTalkEnabled() {
        return isHost();
    }

    public boolean canShowAudio() {
        return isNotViewer();
    }

    public boolean isMicOpened() {
        return isAudioConnected();
    }

    public boolean isApplyingMic() {
        return isAudioConnecting();
    }
}
