/*
 * Turns the server's online-member JSON into CallMember objects, stores them as the online users
 * and reports them to a CommandListener under command 50201. The current user, matched by UserId
 * or by Cornet, is left out of the stored list. parseCallInfo maps a call notification with Gson
 * and reports it under 50207 to the listener given at construction; onMessageText does nothing.
 */
package com.drabefen.onlinecall.websocket;

import com.google.gson.Gson;
import com.drabefen.onlinecall.entity.CallMember;
import com.drabefen.onlinecall.entity.CalloutNotify;
import com.drabefen.onlinecall.model.OnlineUserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MemberListParser {
    private Gson gson;
    private CommandListener listener;

    MemberListParser(CommandListener listener) {
        this.listener = listener;
        gson = new Gson();
    }

    void onMessageText(String messageText) {

    }

    /**
     * A missing key returns without touching the store or the callback; results go to the callback
     * argument, not to the constructor's listener.
     */
    public void parseOnlineMembers(JSONObject msgObj, CommandListener callback) throws JSONException {
        if (!msgObj.has("OnlineMemberList")) {
            return;
        }
        JSONArray jsonArray = msgObj.getJSONArray("OnlineMemberList");
        List<CallMember> calls = new ArrayList<>(jsonArray.length());
        CallMember currentUser = OnlineUserManager.getInstance().getCurrentUser();
        // The -1 values are read only when containCurrent is true; with no current user, isMe is
        // always false.
        long currentUserId = -1, currentSessionId = -1;
        boolean containCurrent = currentUser != null;
        if (containCurrent) {
            currentUserId = currentUser.getUserId();
            currentSessionId = currentUser.getSessionId();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            // optLong gives 0 when a key is absent, so an entry without UserId or Cornet is stored
            // with 0.
            long userId = object.optLong("UserId");
            long sessionId = object.optLong("Cornet");
            // Either id matching is enough to skip an entry: if the current user has UserId 7 and
            // Cornet 300, an entry with UserId 9 and Cornet 300 is still skipped.
            boolean isMe = containCurrent && (currentUserId == userId || currentSessionId == sessionId);
            if (isMe) {
                continue;
            }
            CallMember joinPer = new CallMember();
            joinPer.setUserId(userId);
            joinPer.setSessionId(sessionId);
            joinPer.setLevel(object.optInt("AllowCheck"));
            joinPer.setDisplayName(object.optString("Tel"));
            joinPer.setStatus(object.optInt("TerminalType"));
            joinPer.setAccount(object.optString("UserDisplayName"));
            joinPer.setRole(object.optInt("UserState"));
            calls.add(joinPer);
        }
        OnlineUserManager.getInstance().setOnlineUsers(calls);
        callback.onCommand(50201, 0, calls);
    }

    private void parseCallInfo(String json) {
        CalloutNotify notify = gson.fromJson(json, CalloutNotify.class);
        listener.onCommand(50207, 0, notify);
    }
}
