/*
 * Keeps the in-call member lists and the local user as process-wide state behind a holder
 * singleton. Callers replace whole lists through the setters, which store the given reference, and
 * look members up by session id, user id or display name. clearUsers empties both lists in place,
 * so any reference obtained from a getter or passed to a setter sees the same empty list.
 */
package com.drabefen.onlinecall.model;

import com.drabefen.onlinecall.entity.CallMember;
import com.drabefen.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class OnlineUserManager {

    private List<CallMember> onlineUsers;

    private List<CallMember> allUsers;

    private CallMember currentUser;

    private static class OnlineUserManagerHolder {
        private static final OnlineUserManager INSTANCE = new OnlineUserManager();
    }

    public static OnlineUserManager getInstance() {
        return OnlineUserManagerHolder.INSTANCE;
    }

    public void setCurrentUser(CallMember mUser) {
        this.currentUser = mUser;
    }

    public List<CallMember> getAllUsers() {
        return allUsers;
    }

    public void setAllUsers(List<CallMember> allUsers) {
        this.allUsers = allUsers;
    }

    public CallMember getCurrentUser() {
        return currentUser;
    }

    /**
     * Never returns null: when no list has been set it creates and keeps an empty one, so later
     * additions to it are seen by the finders.
     */
    public List<CallMember> getOnlineUsers() {
        if (onlineUsers != null) {
            Logger2.e("onlineUserList:" + onlineUsers.size());
        } else {
            onlineUsers = new ArrayList<>();
        }
        return onlineUsers;
    }

    public void setOnlineUsers(List<CallMember> onlineUsers) {
        this.onlineUsers = onlineUsers;
    }

    /**
     * Matches on session id and returns the first hit, or null when nothing matches or the list is
     * missing.
     */
    public CallMember findOnlineUserById(long sessionId) {
        if (onlineUsers != null && !onlineUsers.isEmpty()) {
            for (int i = 0; i < onlineUsers.size(); i++) {
                CallMember mUser = onlineUsers.get(i);
                if (mUser.getSessionId() == sessionId) {
                    return mUser;
                }
            }
        }
        return null;
    }

    /**
     * Returns a new blank CallMember instead of null when nothing matches, so a null check cannot
     * detect a miss.
     */
    public CallMember findUserById(long userId) {
        if (allUsers != null && !allUsers.isEmpty()) {
            for (CallMember user : allUsers) {
                if (user.getUserId() == userId) {
                    return user;
                }
            }
        }
        // 默认返回空的元素，防止空指针
        return new CallMember();
    }

    public CallMember findOnlineUserByName(String userName) {
        if (onlineUsers != null && !onlineUsers.isEmpty()) {
            for (int i = 0; i < onlineUsers.size(); i++) {
                CallMember mUser = onlineUsers.get(i);
                // userName must be non-null, because equals is called on it; the comparison is
                // exact and case-sensitive.
                if (userName.equals(mUser.getDisplayName())) {
                    return mUser;
                }
            }
        }
        return null;
    }

    /**
     * The lists are cleared rather than replaced, so getOnlineUsers keeps returning the same list,
     * now empty.
     */
    public void clearUsers() {
        if (onlineUsers != null) {
            onlineUsers.clear();
        }
        if (allUsers != null) {
            allUsers.clear();
        }
        if (currentUser != null) {
            currentUser = null;
        }
    }
}
