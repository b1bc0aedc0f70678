package com.drabefen.nativeapi.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.drabefen.nativeapi.adaptor.CallUserInfo;
import com.drabefen.nativeapi.adaptor.FileListItem;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.adaptor.VideoChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native core's signalling in a room that has been entered. No meeting server is
 * reached: the stand-in keeps the room's members in UserManager and answers each request as the
 * server would, later on the main thread as the core's callbacks come: video and data state
 * changes, name changes, kicks, the room's close and the telephone call gateway (a called number
 * joins as a member of terminal type 32). Members that other clients would bring in are added
 * with enterUser.
 */
public class MeetingRoomConfState {

    /** terminalType of a member dialled in through the call gateway. */
    private static final int TERMINAL_PHONE = 32;
    private static final int CALL_STATE_CONNECTED = 0x3002;
    private static final int CALL_STATE_ENDED = 0x3003;

    private static MeetingRoomConfState current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CallUserInfo> calls = new ArrayList<>();
    private MeetingRoomConfStateNotify notify;
    private boolean voiceMotivation;

    /** The room entered last, while it is not released. */
    public static MeetingRoomConfState current() {
        return current;
    }

    /** Starts listening: the members already in the room are reported. */
    public void initAction(MeetingRoomConfStateNotify notify) {
        this.notify = notify;
        current = this;
        final RoomUserInfo[] users = UserManager.getInstance().getUsers();
        post(() -> notify.onUserEnter(users));
    }

    /** Another client's member joins the room. */
    public RoomUserInfo enterUser(String nickName, byte userRight) {
        final RoomUserInfo user = new RoomUserInfo();
        user.userID = UserManager.getInstance().newUserId();
        user.strNickName = nickName;
        user.strUserName = nickName;
        user.userRight = userRight;
        UserManager.getInstance().addUser(user);
        post(() -> notify.onUserEnter(new RoomUserInfo[]{user}));
        return user;
    }

    /** A member leaves the room. */
    public void leaveUser(final long userId) {
        if (UserManager.getInstance().removeUser(userId) != null) {
            post(() -> notify.onUserLeave(userId));
        }
    }

    public void wndState(final RoomWndState state, final boolean isNewProtocol) {
        final RoomWndState copy = (RoomWndState) state.clone();
        post(() -> notify.onWndState(copy, isNewProtocol));
    }

    /** Opens (2) or closes (0) a member's video channel; a new channel id is added. */
    public void userVideoState(final long userId, final byte mediaId, final byte state) {
        RoomUserInfo user = UserManager.getInstance().getUser(userId);
        if (user == null) {
            return;
        }
        VideoChannel channel = new VideoChannel();
        channel.id = mediaId;
        channel.state = state;
        UserManager.getInstance().writeUserVideoInfo(userId, channel);
        post(() -> notify.onUserVideoState(userId, mediaId, state));
    }

    /** Sets a member's data state: 0 idle, 1 main speaker, 2 sharing. */
    public void userDataState(long userId, byte state) {
        final RoomUserInfo user = UserManager.getInstance().getUser(userId);
        if (user == null) {
            return;
        }
        user.dataState = state;
        post(() -> notify.onUserUpdate(user, MeetingRoomConfStateNotify.UPDATE_DATA_STATE));
    }

    /** Connects (2) or ends (0) a member's audio. */
    public void userAudioState(long userId, byte state) {
        final RoomUserInfo user = UserManager.getInstance().getUser(userId);
        if (user == null) {
            return;
        }
        user.audioChannel.state = state;
        user.audioChannel.hasAudio = state == 2 ? 1 : 0;
        post(() -> notify.onUserUpdate(user, MeetingRoomConfStateNotify.UPDATE_AUDIO_STATE));
    }

    public void userUpdateInfo(final RoomUserInfo info) {
        RoomUserInfo user = UserManager.getInstance().getUser(info.userID);
        if (user == null) {
            return;
        }
        user.strNickName = info.strNickName;
        post(() -> notify.onUserUpdate(user, MeetingRoomConfStateNotify.UPDATE_INFO));
    }

    /** Only the host may remove a member. */
    public void kickUser(final long operatorUserId, long targetUserId) {
        RoomUserInfo operator = UserManager.getInstance().getUser(operatorUserId);
        if (operator == null || operator.userRight != 3) {
            return;
        }
        leaveUser(targetUserId);
    }

    /** The room saved a converted document. */
    void saveDoc(final String dirGuid, final FileListItem item) {
        post(() -> notify.onDocSaved(dirGuid, item));
    }

    /** Only the host may close the room; every member hears it closed. */
    public void closeRoom(final int reason, String message) {
        RoomUserInfo local = UserManager.getInstance().getLocalUser();
        if (local == null || local.userRight != 3) {
            return;
        }
        post(() -> notify.onRoomClosed(reason));
    }

    public void roomEnableVoiceMotivation(final boolean enable) {
        if (voiceMotivation == enable) {
            return;
        }
        voiceMotivation = enable;
        post(() -> notify.onVoiceMotivation(enable));
    }

    /** The local member answers a roll call; the answer goes to the server only. */
    public void ackQuickRollCall(long startUserId, long time, String sign) {
    }

    /** Leaves the room: the session closes and nothing more is reported. */
    public void exitMainMeetingRoom() {
        release();
    }

    /** Dials each number: it joins the room as a telephone member and the call is connected. */
    public void callInvitation(CallUserInfo[] users, int inviteType) {
        final List<CallUserInfo> connected = new ArrayList<>();
        for (CallUserInfo call : users) {
            RoomUserInfo member = enterUser(call.userNickname == null || call.userNickname.isEmpty()
                    ? call.userPhoneNumber : call.userNickname, (byte) 2);
            member.terminalType = TERMINAL_PHONE;
            call.id = member.userID;
            call.callStatus = CALL_STATE_CONNECTED;
            calls.add(call);
            connected.add(call);
        }
        post(() -> {
            notify.onCallInvitation(connected.toArray(new CallUserInfo[0]));
            for (CallUserInfo call : connected) {
                notify.onCallState(call);
            }
        });
    }

    /** Ends the calls to these numbers: their members leave the room. */
    public void hangUp(CallUserInfo[] users, int inviteType) {
        for (CallUserInfo user : users) {
            for (final CallUserInfo call : new ArrayList<>(calls)) {
                if (call.userPhoneNumber != null && call.userPhoneNumber.equals(user.userPhoneNumber)) {
                    calls.remove(call);
                    call.callStatus = CALL_STATE_ENDED;
                    leaveUser(call.id);
                    post(() -> notify.onCallHangUp(call));
                }
            }
        }
    }

    /** Reports each call of the room, one callback a call. */
    public void callList(long userId, long roomId, int inviteType) {
        for (final CallUserInfo call : new ArrayList<>(calls)) {
            post(() -> notify.onCallList(call));
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (current == this) {
            current = null;
        }
        notify = null;
    }

    private void post(Runnable runnable) {
        handler.post(() -> {
            if (notify != null) {
                runnable.run();
            }
        });
    }
}
