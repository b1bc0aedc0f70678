/*
 * Turns each online-call operation into a JSON frame with its CmdId and the fields that command
 * needs, then hands the text, the CmdId and the caller's callback to the WebSocketCallbacks it was
 * built with. It keeps two pieces of state: the presence to send with each login, and whether the
 * login has been answered, which decides whether a presence change goes out at once or is only
 * saved for the next login. The login variants differ only in their Force flag, and group, callout
 * and favourite requests share small frame builders.
 */
package com.drabefen.onlinecall.websocket;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drabefen.onlinecall.config.BossConfig;
import com.drabefen.onlinecall.entity.CallMember;
import com.drabefen.onlinecall.entity.GroupListResponse;

import java.util.List;

/**
 * Builds every request of the online-call websocket: one JSON object per frame, with its CmdId.
 * The reply to a request carries the same CmdId and a Result (0 = done).
 */
public class SessionManager {

    /**
     * Request codes sent as CmdId; the reply to each carries the same number, which is how it is
     * matched to its request.
     */
    static final int CMD_LOGIN = 50001;
    static final int CMD_USER_STATE = 50005;
    static final int CMD_CREATE_GROUP = 50101;
    static final int CMD_RENAME_GROUP = 50103;
    static final int CMD_ADD_GROUP_MEMBERS = 50105;
    static final int CMD_REMOVE_GROUP_MEMBERS = 50107;
    static final int CMD_DELETE_GROUP = 50111;
    static final int CMD_ADD_COLLECTION = 50115;
    static final int CMD_CANCEL_COLLECTION = 50117;
    static final int CMD_CALL_BEGIN = 50121;
    static final int CMD_CALL_END = 50123;
    /**
     * The room callout and the group call share calloutFrame and differ only by this code.
     */
    static final int CMD_CALLOUT = 50204;
    static final int CMD_CALL_COMMAND = 50206;
    static final int CMD_MEMBER_LIST = 50208;
    static final int CMD_GROUP_CALL = 50212;
    static final int CMD_HEARTBEAT = 50301;

    /**
     * Receives every built frame together with its CmdId and callback.
     */
    private final WebSocketCallbacks sender;
    /**
     * Read on each login for the token, so a changed token is used from the next login on.
     */
    private final BossConfig config;
    /** 1 once the login is answered, 0 after the socket closes. */
    private int callState;
    /** The presence sent with each login: 0 offline, 1 online, 2 in a meeting. */
    private int userState = 1;

    public SessionManager(WebSocketCallbacks sender, BossConfig config) {
        this.sender = sender;
        this.config = config;
    }

    /**
     * Set by the owner of the socket; setUserState reads it to decide whether to send at once.
     */
    public void updateCallState(int state) {
        callState = state;
    }

    /**
     * Has the same effect as updateCallState.
     */
    public void clearCallState(int state) {
        updateCallState(state);
    }

    public void login(ResultCallback<String> callback) {
        // Force 0: an ordinary login.
        sendLogin(0, callback);
    }

    /** Logs in and takes the account over from another device. */
    public void relogin(ResultCallback<String> callback) {
        // Same frame as login, with Force 1.
        sendLogin(1, callback);
    }

    /** The login after a reconnect. */
    public void requestCall(ResultCallback<String> callback) {
        login(callback);
    }

    /** The reconnect's login found the account still online (its lost socket): take it over. */
    public void handleCallFailure(ResultCallback<String> callback) {
        relogin(callback);
    }

    private void sendLogin(int force, ResultCallback<String> callback) {
        JsonObject body = frame(CMD_LOGIN);
        body.addProperty("Token", config.bossTokenHolder());
        // With default values the frame reads {"CmdId":50001,"Token":...,"Force":0,"UserState":1}.
        body.addProperty("Force", force);
        body.addProperty("UserState", userState);
        send(body, callback);
    }

    public void startHeartbeat(ResultCallback<String> callback) {
        // The heartbeat frame carries nothing but its CmdId.
        send(frame(CMD_HEARTBEAT), callback);
    }

    /** Sets the presence others see; before the login it is only kept for the login. */
    public void setUserState(int state) {
        userState = state;
        // While callState is 0 only userState changes and the next sendLogin carries it; once it
        // is 1 a 50005 frame goes out as well.
        if (callState == 1) {
            JsonObject body = frame(CMD_USER_STATE);
            body.addProperty("UserState", state);
            // No callback is passed, so the outcome of a presence change is not reported.
            send(body, null);
        }
    }

    public void createGroup(String groupName, int groupType, List<CallMember> members, ResultCallback<String> callback) {
        JsonObject body = frame(CMD_CREATE_GROUP);
        body.addProperty("GroupName", groupName);
        body.addProperty("GroupType", groupType);
        // Members go out with their id, Cornet and account, as built by members().
        body.add("MemberList", members(members));
        send(body, callback);
    }

    /** ownerId 0 stands for the sender. */
    public void renameGroup(long ownerId, long groupId, String groupName, ResultCallback<String> callback) {
        // groupFrame adds OwnerId and GroupId; the same pair addresses the group in rename, member
        // changes and delete.
        JsonObject body = groupFrame(CMD_RENAME_GROUP, ownerId, groupId);
        body.addProperty("GroupName", groupName);
        send(body, callback);
    }

    public void addGroupMembers(long ownerId, long groupId, List<CallMember> members, ResultCallback<String> callback) {
        JsonObject body = groupFrame(CMD_ADD_GROUP_MEMBERS, ownerId, groupId);
        body.add("MemberList", members(members));
        send(body, callback);
    }

    public void removeGroupMembers(long ownerId, long groupId, List<CallMember> members, ResultCallback<String> callback) {
        JsonObject body = groupFrame(CMD_REMOVE_GROUP_MEMBERS, ownerId, groupId);
        body.add("MemberList", members(members));
        send(body, callback);
    }

    public void deleteGroup(long ownerId, int groupId, ResultCallback<String> callback) {
        send(groupFrame(CMD_DELETE_GROUP, ownerId, groupId), callback);
    }

    /**
     * Calls the members into a room: roomType 0 for a room joined by its invite code, 2 for a call
     * id; the reply's CalloutList holds the callees reached.
     */
    public void callout(int roomType, long roomId, int callType, List<CallMember> members, ResultCallback<String> callback) {
        send(calloutFrame(CMD_CALLOUT, roomType, roomId, callType, members), callback);
    }

    /** Calls the members of a group. */
    public void groupCall(long groupId, int callType, int requestType, List<CallMember> members, ResultCallback<String> callback) {
        // The group call reuses calloutFrame: requestType fills RoomType and groupId fills RoomId,
        // so the server reads them under those keys.
        send(calloutFrame(CMD_GROUP_CALL, requestType, groupId, callType, members), callback);
    }

    /** Answers or ends a call: type 0 accept, 1 cancel, 2 refuse, 3 busy; caller and callee are session ids. */
    public void sendCallCommand(int type, long caller, long callee, int errCode, ResultCallback<String> callback) {
        JsonObject body = frame(CMD_CALL_COMMAND);
        body.addProperty("CommandType", type);
        body.addProperty("Caller", caller);
        body.addProperty("Callee", callee);
        // errCode is sent as given, whatever the command type.
        body.addProperty("ErrCode", errCode);
        send(body, callback);
    }

    /** Hands the room's member list to its members. */
    public void sendMemberList(int inviteCode, List<CallMember> members, ResultCallback<String> callback) {
        JsonObject body = frame(CMD_MEMBER_LIST);
        // The invite code is sent under the key RoomId.
        body.addProperty("RoomId", inviteCode);
        body.add("MemberList", members(members));
        send(body, callback);
    }

    public void addCollection(List<GroupListResponse.GroupInfo> groups, ResultCallback<String> callback) {
        // Both favourite requests send whole groups with their members, built by collectionFrame.
        send(collectionFrame(CMD_ADD_COLLECTION, groups), callback);
    }

    public void cancelCollection(List<GroupListResponse.GroupInfo> groups, ResultCallback<String> callback) {
        send(collectionFrame(CMD_CANCEL_COLLECTION, groups), callback);
    }

    /** A temporary call with these members begins; isOnline 1 when the first of them is online. */
    public void callBegin(List<CallMember> members, int mode, int isOnline, ResultCallback<String> callback) {
        JsonObject body = frame(CMD_CALL_BEGIN);
        body.add("MemberList", members(members));
        body.addProperty("CalloutType", mode);
        // IsOnline is passed through unchanged; the caller works out its 0 or 1.
        body.addProperty("IsOnline", isOnline);
        send(body, callback);
    }

    public void callEnd(List<CallMember> members, int mode, ResultCallback<String> callback) {
        JsonObject body = frame(CMD_CALL_END);
        body.add("MemberList", members(members));
        body.addProperty("CalloutType", mode);
        send(body, callback);
    }

    private void send(JsonObject body, ResultCallback<String> callback) {
        // Reads the CmdId back out of the frame, so a frame not started by frame() would fail
        // here.
        int cmdId = body.get("CmdId").getAsInt();
        // The text sent is the frame's compact JSON, keys in the order they were added.
        sender.sendRequest(cmdId, body.toString(), callback);
    }

    private static JsonObject frame(int cmdId) {
        JsonObject body = new JsonObject();
        body.addProperty("CmdId", cmdId);
        return body;
    }

    private static JsonObject groupFrame(int cmdId, long ownerId, long groupId) {
        JsonObject body = frame(cmdId);
        body.addProperty("OwnerId", ownerId);
        body.addProperty("GroupId", groupId);
        return body;
    }

    /**
     * Example: callout(0, 12345, 1, list, cb) gives
     * {"CmdId":50204,"RoomType":0,"RoomId":12345,"CalloutType":1,"CalleeList":[...]}.
     */
    private static JsonObject calloutFrame(int cmdId, int roomType, long roomId, int callType, List<CallMember> members) {
        JsonObject body = frame(cmdId);
        body.addProperty("RoomType", roomType);
        body.addProperty("RoomId", roomId);
        body.addProperty("CalloutType", callType);
        body.add("CalleeList", members(members));
        return body;
    }

    private static JsonObject collectionFrame(int cmdId, List<GroupListResponse.GroupInfo> groups) {
        JsonObject body = frame(cmdId);
        JsonArray list = new JsonArray();
        for (GroupListResponse.GroupInfo group : groups) {
            JsonObject item = new JsonObject();
            item.addProperty("GroupId", group.getGroupId());
            item.addProperty("GroupName", group.getGroupName());
            JsonArray members = new JsonArray();
            // A group without members still gets an empty MemberList array rather than no key.
            if (group.getMembers() != null) {
                for (GroupListResponse.GroupInfo.GroupMember member : group.getMembers()) {
                    JsonObject m = new JsonObject();
                    m.addProperty("UserId", member.getUserId());
                    // Group members have no account, so their display name fills UserDisplayName
                    // here.
                    m.addProperty("UserDisplayName", member.getDisplayName());
                    members.add(m);
                }
            }
            item.add("MemberList", members);
            list.add(item);
        }
        body.add("GroupList", list);
        return body;
    }

    private static JsonArray members(List<CallMember> members) {
        JsonArray list = new JsonArray();
        for (CallMember member : members) {
            JsonObject m = new JsonObject();
            m.addProperty("UserId", member.getUserId());
            // Each member's session id goes out as Cornet and its account as UserDisplayName; an
            // empty list gives [], a null list throws.
            m.addProperty("Cornet", member.getSessionId());
            m.addProperty("UserDisplayName", member.getAccount());
            list.add(m);
        }
        return list;
    }
}
