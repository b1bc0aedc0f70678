package com.drabefen.fastmeetingcloud.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.view.MeetingRoomActivity;
import com.drabefen.manager.server.ServerManager;
import com.drabefen.manager.startup.StartupManager;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.quaralia.ui.widget.dialog.DialogUtil;

/**
 * The host app's way into the meeting client layer.
 */
public class HstLoginManager {

    private static HstLoginManager instance;

    public static synchronized HstLoginManager getInstance() {
        if (instance == null) {
            instance = new HstLoginManager();
        }
        return instance;
    }

    /**
     * Starts the meeting layer on the host's context: BaseApplication's SDK start through
     * HstApplication.
     */
    public void initSdk(Context context) {
        new HstApplication().start(context);
    }

    /**
     * Logs in to the meeting server serverIp:port with an account (login type 1) and enters room
     * roomId; a room password the server asks for is asked of the user.
     */
    public void enterRoom(Context context, String serverIp, String port, String username, String password,
                          String roomId) {
        connect(serverIp, port);
        StartupManager startupManager = StartupManager.getInstance();
        startupManager.setCallback(new StartupListener(context, null));
        startupManager.setCredentials(username, password);
        startupManager.startRoom(roomInfo(roomId));
    }

    /**
     * Enters room roomId on the meeting server serverIp:port anonymously under displayName (login
     * type 2); roomPassword answers the server's first password request.
     */
    public void joinMeeting(Context context, String serverIp, String port, String displayName, String roomId,
                            String roomPassword) {
        connect(serverIp, port);
        StartupManager startupManager = StartupManager.getInstance();
        startupManager.setCallback(new StartupListener(context, roomPassword));
        startupManager.startRoomWithNickName(roomInfo(roomId), displayName);
    }

    private static RoomInfo roomInfo(String roomId) {
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.roomID = Long.parseLong(roomId);
        return roomInfo;
    }

    /**
     * Sets the login server for this entry only; the server history stays as it is.
     */
    private static void connect(String address, String port) {
        ServerManager.getInstance().connectTemporary(address, port);
    }

    /**
     * Answers the startup: the room password (the given one first, then the user's), and a toast
     * when entry fails. Entry (result 0) opens the room screen.
     */
    private static class StartupListener implements StartupManager.StartupCallback {
        private final Context context;
        private String roomPassword;

        StartupListener(Context context, String roomPassword) {
            this.context = context;
            this.roomPassword = roomPassword;
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onPasswordRequired(String title) {
            if (roomPassword != null) {
                StartupManager.getInstance().submitRoomPassword(roomPassword);
                roomPassword = null;
                return;
            }
            final EditText input = new EditText(context);
            DialogUtil.showInputDialog(context, title, false, input, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StartupManager.getInstance().submitRoomPassword(input.getText().toString());
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StartupManager.getInstance().cancelStartup();
                }
            });
        }

        @Override
        public void onActionResult(int result) {
            if (result != 0) {
                Toast.makeText(context, "进入会议失败(" + result + ")", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, MeetingRoomActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        @Override
        public void onStartupCancelled() {
            Toast.makeText(context, "进入会议失败", Toast.LENGTH_SHORT).show();
        }
    }
}
