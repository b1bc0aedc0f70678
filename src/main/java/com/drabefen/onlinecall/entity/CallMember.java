/*
 * Holds one online-call user; SessionManager writes the userId, sessionId and account of each
 * member into its request frames, and equality and hashing go by userId alone, so lists and sets
 * treat two entries for the same user as one even when their other fields differ.
 */
package com.drabefen.onlinecall.entity;

/**
 * One user of the online-call service: user id, session id (the short number the service gives
 * each online user), names and states as the member lists carry them.
 */
public class CallMember {

    private long userId;
    /**
     * SessionManager sends this value under the key "Cornet" in its member lists.
     */
    private long sessionId;
    private String displayName;
    /**
     * This is what SessionManager sends as "UserDisplayName" and what
     * EnshrineManager.addGroupMembers stores in its display_name column.
     */
    private String account;
    private int role;
    private int level;
    private int status;
    /**
     * Starts as "" rather than null when nothing sets it.
     */
    private String avatarUrl = "";

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /** The same user: equal user ids. */
    @Override
    public boolean equals(Object o) {
        return o instanceof CallMember && ((CallMember) o).userId == userId;
    }

    @Override
    public int hashCode() {
        // Hashes only userId to agree with equals, so members with equal ids always share a hash.
        return Long.hashCode(userId);
    }

    @Override
    public String toString() {
        return "CallMember{userId=" + userId + ", sessionId=" + sessionId + ", account=" + account
                + ", displayName=" + displayName + ", role=" + role + "}";
    }
}
