package com.drabefen.nativeapi.interfaces;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the native core's room startup, which logs in to the meeting server with the cached
 * LoginParam and enters the cached room. No meeting server is reached: the stand-in answers as one
 * would, later on the main thread as the core's callbacks come: it asks for the room password while
 * the cached one is not {@link #roomPassword}, else it puts the local member in the roster and
 * reports connecting (1), in the room (7) and result 0.
 */
public class StartupRoomConfState {

    /** The room password the stand-in server asks for; null lets every room in. */
    public static String roomPassword;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StartupRoomConfStateNotify notify;

    public void initAction(StartupRoomConfStateNotify notify) {
        this.notify = notify;
    }

    public void startupMeetingRoom() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notify.onState(1);
                String given = ConfDataContainer.getInstance().getLoginInfoFromCache().roomPassword;
                if (roomPassword != null && !roomPassword.equals(given)) {
                    notify.inputRoomPassword("请输入会议室密码");
                    return;
                }
                UserManager.getInstance().enterRoom(ConfDataContainer.getInstance().getLoginInfoFromCache());
                notify.onState(7);
                notify.onActionResult(0);
            }
        });
    }

    public void startupMeetingRoomWhenInputRoomPassWord() {
        startupMeetingRoom();
    }

    public void startupMeetingRoomWhenUpdateLater() {
        startupMeetingRoom();
    }

    /** Nothing more is reported once the startup is cancelled. */
    public void cancelStartup() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
