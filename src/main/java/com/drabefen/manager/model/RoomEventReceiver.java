/*
 * Keeps one MeetingRoomConfState for the current room and routes its callbacks. Member changes go
 * to SessionManager and VideoModel, and window state goes to MeetingModel and VideoModel. Camera
 * parameters go to CameraDeviceController, saved documents to DocManager, and call events to
 * PhoneCallModel. Session, closing, kick, roll call and voice events go to MeetingModel. The
 * receiver is registered through initAction inside start, so its handlers depend on the state
 * start hands out.
 */
package com.drabefen.manager.model;

import android.app.Activity;

import com.drabefen.log.Logger2;
import com.drabefen.manager.share.DocManager;
import com.drabefen.nativeapi.adaptor.CallUserInfo;
import com.drabefen.nativeapi.adaptor.FileListItem;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.adaptor.VideoParam;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfStateNotify;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives the room's events once it has been entered: start creates the core's room state, hands
 * it to the models and listens to it; each event goes to the model that keeps that part of the
 * room. stop releases the room state and the models, so the next room starts afresh.
 */
public class RoomEventReceiver implements MeetingRoomConfStateNotify {

    private static final String TAG = "RoomEventReceiver";

    /**
     * Set by start, released and nulled by stop, so it is null between rooms.
     */
    private MeetingRoomConfState confState;

    public void start(Activity roomActivity) {
        // The singletons get a weak reference, so holding it does not keep the room activity alive
        // after it is gone.
        WeakReference<Activity> activityRef = new WeakReference<>(roomActivity);
        confState = new MeetingRoomConfState();
        MeetingModel.getInstance().setConfState(confState);
        VideoModel.getInstance().setConfState(confState);
        SessionManager.getInstance().attach(confState, activityRef);
        PhoneCallModel.getInstance().init(confState, activityRef);
        CameraDeviceController.getInstance().setRoomState(confState);
        AudioModel.getInstance().setConfState(confState);
        // Every model is given confState before this receiver registers as its listener, so
        // handlers reaching those models find them already wired to this room.
        confState.initAction(this);
        MeetingModel.getInstance().notifyMeetingCompleted();
    }

    public void stop() {
        // The null check lets stop run twice, or before start, without releasing the room state
        // twice.
        if (confState != null) {
            confState.release();
            confState = null;
        }
        MeetingModel.release();
        VideoModel.reset();
        SessionManager.release();
        // AudioModel outlives the room, so only its room state is cleared; toggleAudio then does
        // nothing until the next start.
        AudioModel.getInstance().setConfState(null);
        CameraDeviceController.getInstance().setRoomState(null);
    }

    @Override
    public void onUserEnter(RoomUserInfo[] users) {
        List<RoomUserInfo> entering = new ArrayList<>();
        for (RoomUserInfo user : users) {
            // Members SessionManager already knows by userID are dropped. For example, if [A, B]
            // arrive and A is known, only B is added and gets video channels, so a repeated entry
            // is neither duplicated nor reopened.
            if (SessionManager.getInstance().getUserById(user.userID) == null) {
                entering.add(user);
            }
        }
        RoomUserInfo[] added = entering.toArray(new RoomUserInfo[0]);
        SessionManager.getInstance().addUsers(added);
        VideoModel.getInstance().openChannelsForUsers(added);
    }

    @Override
    public void onUserLeave(long userId) {
        VideoModel.getInstance().removeItemsForUser(userId);
        SessionManager.getInstance().removeUser(userId);
    }

    @Override
    public void onUserUpdate(RoomUserInfo user, int updateType) {
        SessionManager.getInstance().updateUser(user, updateType);
    }

    @Override
    public void onUserVideoState(long userId, byte mediaId, byte state) {
        // State 2 adds or updates the video item; any other value removes it. The member is
        // refreshed afterwards in both cases, so its video queries are redrawn.
        if (state == 2) {
            VideoModel.getInstance().handleVideoStateChange(userId, mediaId);
        } else {
            VideoModel.getInstance().removeVideoItem(userId, mediaId);
        }
        SessionManager.getInstance().refreshUser(userId, UPDATE_VIDEO_STATE);
    }

    @Override
    public void onWndState(RoomWndState state, boolean isNewProtocol) {
        MeetingModel.getInstance().updateWndState(state, isNewProtocol);
        // VideoModel is matched to the data blocks only after MeetingModel has taken the new
        // window state.
        VideoModel.getInstance().syncWithDataBlocks(state.splitArea.dataBlockList);
    }

    @Override
    public void onVideoParam(VideoParam param) {
        CameraDeviceController.getInstance().updateVideoParam(param);
    }

    @Override
    public void onDocSaved(String dirGuid, FileListItem item) {
        DocManager.addDoc(dirGuid, item);
    }

    @Override
    public void onSessionState(int state, long reason) {
        // state is used as a SessionState ordinal: 0 maps to the first constant, and a value past
        // the last constant throws ArrayIndexOutOfBoundsException.
        MeetingModel.getInstance().notifySessionState(MeetingModel.SessionState.values()[state], reason);
    }

    @Override
    public void onRoomClosed(int reason) {
        Logger2.info(TAG, "room closed, reason = " + reason);
        MeetingModel.getInstance().notifyRoomClosed(reason);
    }

    @Override
    public void onKicked(long operatorUserId) {
        MeetingModel.getInstance().notifyUserKicked(operatorUserId);
    }

    @Override
    public void onQuickRollCall(boolean start, long userId, String time, long seconds) {
        if (start) {
            MeetingModel.getInstance().startRollCall(userId, time, seconds);
        } else {
            MeetingModel.getInstance().stopRollCall(userId, time);
        }
    }

    @Override
    public void onVoiceMotivation(boolean enabled) {
        MeetingModel.getInstance().dispatchVoiceMotivation(enabled);
    }

    @Override
    public void onCallInvitation(CallUserInfo[] users) {
        // Arrays.asList is fixed-size, so the invitations are copied into a growable list before
        // PhoneCallModel gets them.
        PhoneCallModel.getInstance().dispatchCallInvitation(new ArrayList<>(Arrays.asList(users)));
    }

    @Override
    public void onCallHangUp(CallUserInfo user) {
        PhoneCallModel.getInstance().dispatchHangUp(user);
    }

    @Override
    public void onCallState(CallUserInfo user) {
        PhoneCallModel.getInstance().dispatchState(user);
    }

    @Override
    public void onCallList(CallUserInfo user) {
        PhoneCallModel.getInstance().dispatchCallList(user);
    }
}
