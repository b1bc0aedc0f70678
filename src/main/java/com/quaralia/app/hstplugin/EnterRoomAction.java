/*
 * Plugin action that reads a string parameter map and starts entry into a meeting room through the
 * HstLoginManager singleton. The "method" entry chooses between an account login with username and
 * password and a join by display name and room password. Both paths share the server ip, port and
 * room id. Neither path calls the callback here.
 */
package com.quaralia.app.hstplugin;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;
import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;

import java.util.Map;

public class EnterRoomAction extends PluginAction {

    public static final String USER_ENTER_ROOM_METHOD = "userEnterRoom";
    public static final String PWD_ENTER_ROOM_METHOD = "pwdEnterRoom";
    
    @Override
    public void invoke(Context context, Map<String, String> parameters,
                       ResponseCallback<JsonObject> callback) {

        // checkNotNull is inherited; when it returns false, the action stops before reading any
        // parameter.
        if (!checkNotNull(parameters, callback)) {
            return;
        }

        String method  = parameters.get("method");
        String serverIp = parameters.get("serverip");
        String serverPort = parameters.get("port");
        String roomNumber = parameters.get("roomid");
        HstLoginManager hstLoginManager = HstLoginManager.getInstance();

        // Any other method value, including a missing one, falls through and makes no call.
        if (USER_ENTER_ROOM_METHOD.equals(method)) {
            String username = parameters.get("username");
            String password = parameters.get("userpwd");
            hstLoginManager.enterRoom(context, serverIp,
                    serverPort, username, password, roomNumber);  // 开始登录操作
            
        } else if (PWD_ENTER_ROOM_METHOD.equals(method)) {
            String displayName = parameters.get("displayname");
            String roomPassword = parameters.get("roompwd");
            // The argument order differs from enterRoom: the room number comes before the room
            // password here.
            hstLoginManager.joinMeeting(context, serverIp, 
                    serverPort, displayName, roomNumber, roomPassword);  // 开始登录操作
        }
    }
}
