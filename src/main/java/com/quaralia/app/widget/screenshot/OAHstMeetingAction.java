/*
 * Joins a video meeting through HstLoginManager, using parameters from the bridge request. invoke
 * stores the request, context and callback in fields, and calls setAttendmeeting for the
 * attendmeeting method. Validation failures are reported through the callback, while a successful
 * join or room entry sends no reply.
 */
package com.quaralia.app.widget.screenshot;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;
import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * 汇视通接入
 */
public class OAHstMeetingAction extends PluginAction {

	private static final String TAG = "OAHstMeetingAction";
	private static final String attendmeeting = "attendmeeting";
	private ResponseCallback<JsonObject> callBack;
	private Context context;
	private Map<String, String> requestData;

	@Override
	public void invoke(Context context, Map<String, String> requestData, ResponseCallback<JsonObject> callBack) {
		if (checkNotNull(requestData, callBack)) {
			this.requestData = requestData;
			this.context = context;
			this.callBack = callBack;
			String method = requestData.get("method");
			switch (method == null ? "" : method) {
			case attendmeeting:
				setAttendmeeting();
				break;
			default:
				if (callBack != null) {
					callBack.onFailure(0, "method参数不正确", null);
				}
				break;
			}
		}
	}

	public void setAttendmeeting() {
		// 必传参数
		String meetingMode = requestData.get("meetingmode");
		String serverIp = requestData.get("serverip");
		String serverPort = requestData.get("serverport");
		// Server address, port and room number are checked for every mode before the mode is
		// looked at.
		if (TextUtils.isEmpty(serverIp) || TextUtils.isEmpty(serverPort)) {
			callBack.onFailure(0, "服务器地址和端口不能为空", null);
			return;
		}

		String username = requestData.get("username");
		String userpsw = requestData.get("userpsw");
		String roomid = requestData.get("roomid");
		String roompsw = requestData.get("roompsw");

		if (TextUtils.isEmpty(roomid)) {
			callBack.onFailure(0, "会议室号不能为空", null);
			return;
		}
		HstLoginManager hstLoginManager = HstLoginManager.getInstance();
		// Only "2" selects anonymous joining; any other or missing meetingmode takes the account
		// login path.
		switch (meetingMode == null ? "" : meetingMode) {
		case "2":
			// 匿名进入模式
			if (TextUtils.isEmpty(roompsw)) {
				callBack.onFailure(0, "meetingmode==2时会议室号和会议室密码不能为空", null);
				return;
			}
			// When no username is supplied, the displayname from the current session's user info
			// is used as the name in the meeting.
			if (TextUtils.isEmpty(username)) {
				// 获取当前用户的显示名称
				UserSession userSession = UserSession.getInstance();
				JSONObject jsonObject = userSession.getUserInfo();
				username = jsonObject.optString("displayname");
			}
			hstLoginManager.joinMeeting(context, serverIp, serverPort, username, roomid, roompsw);
			break;
		default:// 正常模式
			// The account path needs both username and password; the room password is not passed
			// on.
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(userpsw)) {
				callBack.onFailure(0, "meetingmode==1时用户名和密码不能为空", null);
				return;
			}
			hstLoginManager.enterRoom(context, serverIp, serverPort, username, userpsw, roomid);
			break;
		}
	}

}
