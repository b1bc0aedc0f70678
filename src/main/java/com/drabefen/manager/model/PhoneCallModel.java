/*
 * Carries phone-call requests and results between the UI and the native MeetingRoomConfState. init
 * must run before invite, hangUp and requestCallList, because roomConfState is set only there;
 * those methods convert their lists to arrays and forward them. Native results come back through
 * the dispatch methods, which log them and pass them to the one listener, dropping them while none
 * is set.
 */
package com.drabefen.manager.model;

import android.app.Activity;

import com.drabefen.log.Logger2;
import com.drabefen.manager.uihandler.ActivityHandler;
import com.drabefen.nativeapi.adaptor.CallUserInfo;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PhoneCallModel {

    private static final String TAG = "PhoneModel";
    private static PhoneCallModel instance;

    private MeetingRoomConfState roomConfState;

    private PhoneCallListener listener;

    /**
     * Created without an activity; init hands it the activity reference.
     */
    private ActivityHandler callHelper = new ActivityHandler(null);

    /**
     * 电话呼叫请求
     */
    public static final int CALL_INVITE = 0x320;

    /**
     * 电话挂机请求
     */
    public static final int CALL_HANG_UP = 0x321;

    /**
     * 电话列表请求
     */
    public static final int CALL_LIST = 0x322;

    public static final int CALL_STATE = 0x323;

    /**
     * 电话列表回调
     */
    public static final int CALL_LIST_RESULT = 0x324;

    /**
     * 被邀请回调
     */
    public static final int CALL_INVITE_RESULT = 0x325;

    /**
     * Call state codes, in ranges separate from the request codes 0x320 to 0x325.
     */
    public static final int CALL_NONE = 0;
    public static final int CALL_RING = 0x1001;
    public static final int CALL_STATE_RINGING = 0x3001;
    public static final int CALL_STATE_CONNECTED = 0x3002;
    public static final int CALL_STATE_ENDED = 0x3003;

    public interface PhoneCallListener {
        void onCallInvitationCallBack(ArrayList<CallUserInfo> infos);

        void onHangUpCallBack(CallUserInfo info);

        void onStateCallBack(CallUserInfo info);

        void onCallListCallBack(CallUserInfo info);
    }


    public static PhoneCallModel getInstance() {
        if (instance == null) {
            instance = new PhoneCallModel();
        }
        return instance;
    }

    private PhoneCallModel() {

    }

    /**
     * Package-private, so only code in this package can supply the conference state; calling it
     * again replaces both references.
     */
    void init(MeetingRoomConfState roomConfState,  WeakReference<Activity> activity) {
        this.roomConfState = roomConfState;
        callHelper.setActivityReference(activity);
    }


    /**
     * Only one listener is held, so setting a new one replaces the previous one.
     */
    public void setListener(PhoneCallListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * 电话邀请
     *
     * @param info       参会者信息
     * @param inviteType 邀请类型
     */
    public void invite(ArrayList<CallUserInfo> info, int inviteType) {
        // Each entry's id and phone number is logged before the request is sent. A list of n
        // entries becomes an array of n, and an empty list is forwarded as an empty array.
        for (CallUserInfo callUserInfo : info) {
            Logger2.c(TAG, "callUserInfo =" + callUserInfo.id + ",phone:" + callUserInfo.userPhoneNumber);
        }
        CallUserInfo[] userInfos = info.toArray(new CallUserInfo[]{});
        roomConfState.callInvitation(userInfos, inviteType);
    }


    /**
     * 挂机
     *
     * @param info       参会者
     * @param inviteType 邀请类型
     */
    public void hangUp(ArrayList<CallUserInfo> info, int inviteType) {
        // Only the list size is logged; the array keeps the list's order.
        Logger2.c(TAG, "hangUp : listSize" + info.size());

        CallUserInfo[] userInfos = info.toArray(new CallUserInfo[]{});
        roomConfState.hangUp(userInfos, inviteType);
    }


    /**
     * 请求电话列表
     */
    public void requestCallList(long userId, long roomId, int inviteType) {
        Logger2.c(TAG, "callList : userId" + userId + ",roomId :" + roomId + ",callType" + inviteType);
        roomConfState.callList(userId, roomId, inviteType);
    }

    /**
     * 电话呼叫回调
     *
     * @param infos 电话呼叫参会者信息
     */
    public void dispatchCallInvitation(ArrayList<CallUserInfo> infos) {
        Logger2.c(TAG, "onCallInvitationCallBack : listSize" + infos.size());
        if (listener != null) {
            // The listener receives the same list object that was passed in.
            listener.onCallInvitationCallBack(infos);
        }
    }

    /**
     * 电话挂机回调
     *
     * @param info 电话挂机参会者信息
     */
    public void dispatchHangUp(CallUserInfo info) {
        Logger2.c(TAG, "onHangUpCallBack : userInfo:" + info.userNickname);
        if (listener != null) {
            listener.onHangUpCallBack(info);
        }
    }

    /**
     * 通话状态回调
     */
    public void dispatchState(CallUserInfo info) {
        // Name, phone number and call status are logged as three separate lines.
        Logger2.c(TAG, "onStateCallBack : userInfo:" + info.userNickname);
        Logger2.c(TAG, "onStateCallBack : userInfo:" + info.userPhoneNumber);
        Logger2.c(TAG, "onStateCallBack : userInfo:" + info.callStatus);
        if (listener != null) {
            listener.onStateCallBack(info);
        }
    }

    /**
     * 电话列表回调
     *
     * @param info 电话呼叫参会者信息
     */
    public void dispatchCallList(CallUserInfo info) {
        // Delivers one entry per call, unlike dispatchCallInvitation, which delivers the whole
        // list.
        Logger2.c(TAG, "onCallListCallBack : userInfo:" + info.userNickname);
        if (listener != null) {
            listener.onCallListCallBack(info);
        }
    }
}
