package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.CallUserInfo;
import com.drabefen.nativeapi.adaptor.FileListItem;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.adaptor.VideoParam;

/**
 * Stand-in for the native core's listener of a room: members, their states, windows, the session,
 * the room's end and the call gateway.
 */
public interface MeetingRoomConfStateNotify {

    /** What changed in onUserUpdate: a bit each. */
    int UPDATE_ADD = 1;
    int UPDATE_DATA_STATE = 8;
    int UPDATE_VIDEO_STATE = 16;
    int UPDATE_AUDIO_STATE = 32;
    int UPDATE_INFO = 1024;

    void onUserEnter(RoomUserInfo[] users);

    void onUserLeave(long userId);

    void onUserUpdate(RoomUserInfo user, int updateType);

    /** A user's video mediaId is now open (2) or closed (0). */
    void onUserVideoState(long userId, byte mediaId, byte state);

    void onWndState(RoomWndState state, boolean isNewProtocol);

    void onVideoParam(VideoParam param);

    /** The room saved a document into its folder dirGuid. */
    void onDocSaved(String dirGuid, FileListItem item);

    /** 0 reconnecting, 1 reconnected, 2 closed. */
    void onSessionState(int state, long reason);

    void onRoomClosed(int reason);

    void onKicked(long operatorUserId);

    void onQuickRollCall(boolean start, long userId, String time, long seconds);

    void onVoiceMotivation(boolean enabled);

    void onCallInvitation(CallUserInfo[] users);

    void onCallHangUp(CallUserInfo user);

    void onCallState(CallUserInfo user);

    void onCallList(CallUserInfo user);
}
