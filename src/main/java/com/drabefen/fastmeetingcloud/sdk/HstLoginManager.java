package com.drabefen.fastmeetingcloud.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.drabefen.manager.config.ConfigEntity;
import com.drabefen.manager.config.ConfigService;
import com.drabefen.manager.startup.StartupManager;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.NetworkParam;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.interfaces.ConfConfig;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.MeetingCore;
import com.quaralia.ui.widget.dialog.DialogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The host app's way into the meeting client layer.
 */
public class HstLoginManager {

    private static final String PRODUCT_NAME = "fastmeetingcloud";

    /** ServerManager.DEFAULT_PORT, taken when the port is not a number. */
    private static final int DEFAULT_PORT = 1089;

    private static HstLoginManager instance;

    public static synchronized HstLoginManager getInstance() {
        if (instance == null) {
            instance = new HstLoginManager();
        }
        return instance;
    }

    /**
     * Sets up the meeting core as BaseApplication.initConfig does: product, asset config.xml and
     * log folder to the core; the login server is forced to the local default server unless the
     * last one is to be kept; the port is never forced.
     */
    public void initSdk(Context context) {
        ConfigEntity entity = ConfigService.loadConfig(null, context);

        MeetingCore.getInstance().init(PRODUCT_NAME, readAsset(context, "config.xml"),
                context.getFilesDir().getAbsolutePath() + "/", MeetingCore.MeetingCorePlatform.ANDROID_PHONE);

        LoginParam loginParam = ConfConfig.getInstance().readLoginParam();
        if (entity.isSaveDefaultServer) {
            loginParam.setServerAddr = false;
        } else {
            loginParam.setServerAddr = true;
            loginParam.lastServerAddr = entity.serverIp;
        }
        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);

        NetworkParam networkParam = ConfConfig.getInstance().readNetworkParam();
        networkParam.setServerPort = false;
        ConfDataContainer.getInstance().setLoginNetworkParamToCache(networkParam);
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
     * Sets the login server as ServerManager.connectTemporary does (ServerManager itself is not
     * built: it needs BaseApplication, whose crash set-up is not built yet).
     */
    private static void connect(String address, String port) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(port)) {
            return;
        }
        int portNumber;
        try {
            portNumber = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            portNumber = DEFAULT_PORT;
        }
        LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        loginParam.setServerAddr = true;
        loginParam.loginAddrLink = "";
        loginParam.lastServerAddr = address;
        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);

        NetworkParam networkParam = ConfDataContainer.getInstance().getLoginNetworkParamFromCache();
        networkParam.setServerPort = true;
        networkParam.serverPort = portNumber;
        ConfDataContainer.getInstance().setLoginNetworkParamToCache(networkParam);
        ConfDataContainer.getInstance().saveLoginParamFromCache();
    }

    /**
     * Answers the startup: the room password (the given one first, then the user's), and a toast
     * when entry fails. Entry (result 0) ends here: the meeting screens are not part of this build.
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
        public void onActionResult2(int result) {
            if (result != 0) {
                Toast.makeText(context, "进入会议失败(" + result + ")", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStartupCancelled() {
            Toast.makeText(context, "进入会议失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The asset's text with line breaks removed, "" when it cannot be read.
     */
    private static String readAsset(Context context, String name) {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name)));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return "";
        }
        return text.toString();
    }
}
