package com.drabefen.nativeapi.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.VideoChannel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Stand-in for the native core's room startup, which logs in to the meeting server with the cached
 * LoginParam and enters the cached room. No meeting server is reached: the stand-in answers as one
 * would, from the room list of the config text given to MeetingCore.init (room id, name, password),
 * later on the main thread as the core's callbacks come: an unknown room fails (result 1); a room
 * with a password asks for it while none was given and fails on a wrong one (result 2); else the
 * room's name is set on the current room, the local member goes into the roster with a closed
 * camera channel and it reports
 * connecting (1), in the room (7) and result 0.
 */
public class StartupRoomConfState {

    /** The startup's result when the room does not exist. */
    private static final int RESULT_NO_ROOM = 1;
    /** The startup's result when the room password is wrong. */
    private static final int RESULT_WRONG_PASSWORD = 2;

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
                LoginParam login = ConfDataContainer.getInstance().getLoginInfoFromCache();
                String[] room = findRoom(login.loginRoomID);
                if (room == null) {
                    notify.onActionResult(RESULT_NO_ROOM);
                    return;
                }
                if (room[1] != null && login.roomPassword == null) {
                    notify.inputRoomPassword("请输入会议室密码");
                    return;
                }
                if (room[1] != null && !room[1].equals(login.roomPassword)) {
                    notify.onActionResult(RESULT_WRONG_PASSWORD);
                    return;
                }
                ConfDataContainer.getInstance().getCurrentRoomInfo().roomName = room[0];
                UserManager.getInstance().enterRoom(login);
                // the local member's camera channel, closed until it is opened
                VideoChannel camera = new VideoChannel();
                UserManager.getInstance().writeUserVideoInfo(UserManager.getInstance().getLocalUserID(), camera);
                notify.onState(7);
                notify.onActionResult(0);
            }
        });
    }

    /** The room's name and password (null when it has none), null when the list has no such room. */
    private static String[] findRoom(long roomId) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(MeetingCore.getInstance().getConfigXml()));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "room".equals(parser.getName())
                        && String.valueOf(roomId).equals(parser.getAttributeValue(null, "id"))) {
                    return new String[]{parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "password")};
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return null;
        }
        return null;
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
