/*
 * Wraps account, meeting-room, verification, third-party binding and terminal endpoints as form
 * requests. Each method fills an OkHttp FormBody and passes it, with a fixed path or a
 * ServerConfig address, to the inherited postForm or putForm; queries without a body use sendGet
 * or sendDelete instead. Optional string fields are added only when non-null and optional ints
 * only when not NO_VALUE, so unset values are left out of the body rather than sent empty. The
 * class holds no state of its own; how requests are sent and callbacks delivered is decided by
 * HttpBase.
 */
package com.drabefen.http;

import com.drabefen.http.base.HttpBase;
import com.drabefen.http.model.ReqModifyUserInfo;
import com.drabefen.http.model.ReqRegisterUser;
import com.drabefen.http.model.ReqRoomInfo;
import com.drabefen.manager.config.ServerConfig;

import okhttp3.FormBody;

/**
 * 用户和会议室 HTTP接口
 */
public class UserRoomHttpApi extends HttpBase {
    public UserRoomHttpApi() {
        super();
    }

    /**
     * 登录
     * @param callback
     */
    public void loginWithPassword(ResponseCallback callback, String userId, String password) {
        // The form follows the OAuth 2.0 password grant: grant_type=password with username and
        // password, posted to the token endpoint.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("grant_type", "password");
        builder.add("username", userId);
        builder.add("password", password);

        postForm(callback, "/oauth2/token", builder.build());
    }

    private static final String OPEN_ROOM_INFO_PATH = "/open/rooms/getroominfo";

    /**
     * Sentinel for int parameters meaning leave this field out; any other value, including 0, is
     * sent.
     */
    public static final int NO_VALUE = -1;

    public static final String REGISTER_PATH = "/open/userservice/register";
    public static final String GET_USER_RIGHT_PATH = "/security/userrightservice/getuserright";

    public static final String ROOM_HAVING_PATH = "/security/roomlookupservice/having";
    public static final String ROOM_MY_CREATE_PATH = "/security/roomlookupservice/mycreate";

    public static final String ROOM_CREATE_PATH = "/security/roomservice/create";
    public static final String ROOM_UPDATE_PATH = "/security/roomservice/update";
    public static final String ROOM_DELETE_PATH = "/security/roomservice/delete";
    public static final String ROOM_GET_INFO_PATH = "/security/roomservice/getroominfo";


    public static final String SMS_VERIFY_CODE_PATH = "/open/smsservice/getverifycode";
    public static final String VERIFY_USERNAME_PATH = "/open/verifyservice/username";
    public static final String VERIFY_EMAIL_PATH = "/open/verifyservice/email";
    public static final String VERIFY_MOBILE_PATH = "/open/verifyservice/mobile";

    public static final String USER_MYSELF_PATH = "/api/users/myself";
    public static final String USERS_PATH = "/api/users/";

    /**
     * 账号注册
     *
     * @param callback
     * @param registerUser
     */
    public void registerUser(ResponseCallback callback, ReqRegisterUser registerUser) {
        FormBody.Builder builder = new FormBody.Builder();
        // userName, password, companyName, email, mobile and verifyCode are added with no null
        // check, while displayName and agentCode are skipped when null; a null registerUser throws
        // NullPointerException here.
        builder.add("userName", registerUser.getUserName());
        builder.add("password", registerUser.getPassword());
        if (registerUser.getDisplayName() != null) {
            builder.add("displayName", registerUser.getDisplayName());
        }
        builder.add("companyName", registerUser.getCompanyName());
        builder.add("email", registerUser.getEmail());
        builder.add("mobile", registerUser.getMobile());
        builder.add("verifyCode", registerUser.getVerifyCode());
        if (registerUser.getAgentCode() != null) {
            builder.add("agentCode", registerUser.getAgentCode());
        }

        postForm(callback, REGISTER_PATH, builder.build());
    }

    /**
     * 获取用户所有的权限信息
     * @param callback
     */
    public void getUserRight(ResponseCallback callback) {
        // An empty form still makes this a POST; the request itself carries no fields.
        postForm(callback, GET_USER_RIGHT_PATH, new FormBody.Builder().build());
    }


    /**
     * 根据名字模糊查询我参与的会议室
     * @param callback
     */
    public void queryAllMeetingRooms(ResponseCallback callback, String roomName, int curPage, int pageSize) {
        FormBody.Builder builder = new FormBody.Builder();
        // Example: queryAllMeetingRooms(cb, null, 1, NO_VALUE) sends only curPage=1, leaving
        // filtering and page size to the server.
        if (roomName != null) {
            builder.add("roomName", roomName);
        }
        if (curPage != NO_VALUE) {
            builder.add("curPage", String.valueOf(curPage));
        }
        if (pageSize != NO_VALUE) {
            builder.add("pageSize", String.valueOf(pageSize));
        }

        postForm(callback, ServerConfig.getAddress("INTERFACE_QUERY_ALLMEETINGROOM"), builder.build());
    }

    /**
     * 查询我创建的会议室
     * @param callback
     */
    public void queryAllManagerMeetingRooms(ResponseCallback callback, String roomName, int curPage, int pageSize) {
        // Same optional-field rules as queryAllMeetingRooms, sent to the created-rooms address.
        FormBody.Builder builder = new FormBody.Builder();
        if (roomName != null) {
            builder.add("roomName", roomName);
        }
        if (curPage != NO_VALUE) {
            builder.add("curPage", String.valueOf(curPage));
        }
        if (pageSize != NO_VALUE) {
            builder.add("pageSize", String.valueOf(pageSize));
        }

        postForm(callback, ServerConfig.getAddress("INTERFACE_QUERY_ALLMANAGERMEEINGROOM"), builder.build());
    }

    /**
     * 创建会议室
     *
     * @param callback
     * @param roomInfo
     */
    public void createMeetingRoom(ResponseCallback callback, ReqRoomInfo roomInfo) {
        FormBody.Builder builder = new FormBody.Builder();
        // roomName is required; each other setting is sent only when the model carries a value.
        builder.add("roomName", roomInfo.getRoomName());
        if (roomInfo.getVerifyMode() != null) {
            builder.add("verifyMode", roomInfo.getVerifyMode());
        }
        if (roomInfo.getMaxUserCount() != NO_VALUE) {
            builder.add("maxUserCount", String.valueOf(roomInfo.getMaxUserCount()));
        }
        if (roomInfo.getIfRoomPwd() != null) {
            builder.add("ifRoomPwd", roomInfo.getIfRoomPwd());
        }
        if (roomInfo.getPassword() != null) {
            builder.add("password", roomInfo.getPassword());
        }
        if (roomInfo.getIfChairPwd() != null) {
            builder.add("ifChairPwd", roomInfo.getIfChairPwd());
        }
        if (roomInfo.getChairPassword() != null) {
            builder.add("chairPassword", roomInfo.getChairPassword());
        }

        postForm(callback, ServerConfig.getAddress("INTERFACE_CREATE_MEETINGROOM"), builder.build());
    }

    /**
     * 编辑会议室
     * @param callback
     */
    public void editMeetingRoom(ResponseCallback callback, ReqRoomInfo editRoom) {
        FormBody.Builder builder = new FormBody.Builder();
        // roomId is always sent to name the room; every other field is included only when set, so
        // a model with only a new roomName sends just roomId and roomName.
        builder.add("roomId", String.valueOf(editRoom.getRoomId()));
        if (editRoom.getRoomName() != null) {
            builder.add("roomName", editRoom.getRoomName());
        }
        if (editRoom.getVerifyMode() != null) {
            builder.add("verifyMode", editRoom.getVerifyMode());
        }
        if (editRoom.getMaxUserCount() != NO_VALUE) {
            builder.add("maxUserCount", String.valueOf(editRoom.getMaxUserCount()));
        }
        if (editRoom.getIfRoomPwd() != null) {
            builder.add("ifRoomPwd", editRoom.getIfRoomPwd());
        }
        if (editRoom.getPassword() != null) {
            builder.add("password", editRoom.getPassword());
        }
        if (editRoom.getIfChairPwd() != null) {
            builder.add("ifChairPwd", editRoom.getIfChairPwd());
        }
        if (editRoom.getChairPassword() != null) {
            builder.add("chairPassword", editRoom.getChairPassword());
        }

        postForm(callback, ServerConfig.getAddress("INTERFACE_EDIT_MEETINGROOM"), builder.build());
    }

    /**
     * 删除会议室
     * @param callback
     */
    public void removeMeetingRoom(ResponseCallback callback, int roomId) {
        FormBody.Builder builder = new FormBody.Builder();
        // The int id is converted with String.valueOf because form values are strings.
        builder.add("roomId", String.valueOf(roomId));

        postForm(callback, ServerConfig.getAddress("INTERFACE_REMOVE_MEETINGROOM"), builder.build());
    }

    /**
     * 查询会议室详情
     * @param callback
     */
    public void queryMeetingRoomDetail(ResponseCallback callback, int roomId) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("roomId", String.valueOf(roomId));

        postForm(callback, ServerConfig.getAddress("INTERFACE_QUERY_MEETINGROOMINFO"), builder.build());
    }

    public static final String ROOM_INVITE_PATH= "/security/room/invite/";

    /**
     * 邀请用户
     *
     * @param callback
     * @param roomId
     * @param userRight  用户权限
     * @param expireDay  邀请的有效期天数
     */
    public void inviteUser(ResponseCallback callback, int roomId, int userRight, int expireDay) {
        FormBody.Builder builder = new FormBody.Builder();
        // Concatenating with an empty string turns the ints into text, e.g. userRight 2 becomes
        // "2".
        builder.add("userRight", "" + userRight);
        builder.add("expireDay", ""+ expireDay);

        // The room id becomes the last path segment and the request is a PUT; roomId 42 targets
        // /security/room/invite/42.
        putForm(callback, ROOM_INVITE_PATH + roomId, builder.build());
    }

    /**
     * 查询验证码
     * @param callback
     */
    public void queryMobileCode(ResponseCallback callback, String mobile, String checkCode) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("mobile", mobile);
        if (checkCode != null) {
            // The checkCode argument is sent under the key contentTemplate, and only when
            // non-null.
            builder.add("contentTemplate", checkCode);
        }
        postForm(callback, ServerConfig.getAddress("INTERFACE_QUERY_MOBILECODE"), builder.build());
    }

    /**
     * 检测用户名是否已注册
     *
     * @param callback
     */
    public void verifyUsername(ResponseCallback callback, String userName) {
        // Each verify method posts one field to its own open path and leaves interpreting the
        // reply to the callback.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userName", userName);
        postForm(callback, VERIFY_USERNAME_PATH, builder.build());
    }

    /**
     * 检测邮箱是否已经被使用
     *
     * @param callback
     */
    public void verifyEmail(ResponseCallback callback, String email) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("email", email);
        postForm(callback, VERIFY_EMAIL_PATH, builder.build());
    }

    /**
     * 检测手机号是否已经被使用
     * @param callback
     */
    public void verifyMobile(ResponseCallback callback, String mobile) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("mobile", mobile);
        postForm(callback,VERIFY_MOBILE_PATH, builder.build());
    }

    /**
     * 获取用户信息
     */
    public void queryUserInfo(ResponseCallback callback) {
        // A plain GET; the user is not named in the request.
        sendGet(callback, ServerConfig.getAddress("INTERFACE_QUERY_USERINFO"));
    }

    /**
     * 修改用户信息
     */
    public void modifyUserInfo(ResponseCallback callback, ReqModifyUserInfo userInfo) {
        FormBody.Builder builder = new FormBody.Builder();
        // Only non-null fields are sent, so fields left null in the model are absent from the
        // body.
        if (userInfo.getTel() != null) {
            builder.add("tel", userInfo.getTel());
        }
        if (userInfo.getSex() != null) {
            builder.add("sex", userInfo.getSex());
        }
        if (userInfo.getMobile() != null) {
            builder.add("mobile", userInfo.getMobile());
        }
        if (userInfo.getEmail() != null) {
            builder.add("email", userInfo.getEmail());
        }
        if (userInfo.getNickName() != null) {
            builder.add("nickName", userInfo.getNickName());
        }
        if (userInfo.getAddress() != null) {
            builder.add("address", userInfo.getAddress());
        }
        // The user name is appended straight to the configured address, so it must already be in
        // the form the path expects.
        putForm(callback, ServerConfig.getAddress("INTERFACE_EDIT_USERINFO") + userInfo.getUserName(), builder.build());
    }

    public static final String DEMO_ROOM_PATH = "/open/rooms/demo";
    /**
     * 自助会议
     * 获取DEMO房间
     */
    public void queryDemoRoom(ResponseCallback callback) {
        // A GET with no parameters to a fixed open path.
        sendGet(callback, DEMO_ROOM_PATH);
    }

    public static final String USER_V2_PATH = "/open/users/v2";
    /**
     * 使用 v2 接口创建用户
     * mobile	手机号码
     * verifyCode	手机验证码
     * clientSource	注册来源
     * agentCode	代理商号，可为空
     */

    public void createUserV2(ResponseCallback callback,
                             String mobile, String verfiyCode,
                             String clientSource, String agentCode) {
        FormBody.Builder builder = new FormBody.Builder();
        // mobile, verifyCode and clientSource are always added; agentCode only when non-null.
        builder.add("mobile", mobile);
        builder.add("verifyCode", verfiyCode);
        builder.add("clientSource", clientSource);
        if (agentCode != null) {
            builder.add("agentCode", agentCode);
        }

        postForm(callback, ServerConfig.getAddress("INTERFACE_CREATE_USER_V2"), builder.build());
    }

    public static final String BIND_PATH_ONE = "/api/bind/";
    public static final String BIND_PATH_TWO = "/api/bind/";
    public static final String BIND_PATH_THREE = "/api/bind/";
    /**
     * 第三方平台绑定
     *
     * @param callback
     * @param platform
     */

    public void bindThirdParty(ResponseCallback callback, String platform,
                             String openId, String unionId, String nickName) {
        FormBody.Builder builder = new FormBody.Builder();
        // openId goes under bindingValue, unionId under bindingType, and nickName, when non-null,
        // under thirdPartyToken.
        builder.add("bindingValue", openId);
        builder.add("bindingType", unionId);
        if (nickName != null) {
            builder.add("thirdPartyToken", nickName);
        }

        // The platform name becomes the last path segment.
        postForm(callback, BIND_PATH_ONE + platform, builder.build());
    }

    /**
     * 第三方平台解绑
     * @param callback
     * @param platform
     * @param openId
     */
    public void unbindThirdParty(ResponseCallback callback, String platform, String openId) {

        // Platform and openId become two path segments of a DELETE; platform p and openId abc give
        // /api/bind/p/abc.
        sendDelete(callback, BIND_PATH_TWO + platform + "/" + openId);
    }

    /**
     * 查询自己绑定的第三方平台信息
     * @param callback
     */
    public void queryBinding(ResponseCallback callback, String platform) {
        // A GET for one platform's binding, with the platform as the last path segment.
        sendGet(callback, BIND_PATH_THREE + platform);
    }


    public static final String TERMINAL_A2_PATH = "/open/terminals/A2";
    /**
     * 注册离线终端
     */
    public void registerTerminal(ResponseCallback callback,
                             String androidId, String deviceModel) {
        FormBody.Builder builder = new FormBody.Builder();
        // The androidId argument is sent as terminalId and deviceModel as terminalName.
        builder.add("terminalId", androidId);
        builder.add("terminalName", deviceModel);

        postForm(callback, TERMINAL_A2_PATH, builder.build());
    }

    /**
     * 注册离线终端用户
     */
    public void registerTerminalUser(ResponseCallback callback,
                                 String androidId, String deviceModel,
                                 String pin) {

        FormBody.Builder builder = new FormBody.Builder();
        // Same terminal fields as registerTerminal plus pin as password, posted to a literal path
        // instead of a constant.
        builder.add("terminalId", androidId);
        builder.add("terminalName", deviceModel);
        builder.add("password", pin);
        postForm(callback, "/open/users/A2", builder.build());

    }
}
