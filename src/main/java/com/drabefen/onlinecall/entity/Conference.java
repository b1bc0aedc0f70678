/*
 * Plain holder of one call's settings and members; EnshrineManager stores its start time, name,
 * mode and members as a favourite temporary call, and DurationComparator orders calls by parsing
 * startTime as a long.
 */
package com.drabefen.onlinecall.entity;

import java.util.List;

/**
 * One call of the call history (kept as JSON in the preferences) and of the favourites.
 */
public class Conference {

    private long conferenceId;
    private int groupId;
    private int priority;
    private int mode;
    private int status;
    private String name;
    /**
     * May be null; EnshrineManager serialises it with Gson as it is, which writes the text "null"
     * in that case.
     */
    private List<CallMember> members;
    private int maxMembers;
    /**
     * Serves as the key: EnshrineManager's conference table has start_time as primary key, so two
     * calls with the same start time overwrite each other, and DurationComparator throws
     * NumberFormatException when this is not a number.
     */
    private String startTime;
    private int version;
    private int maxDuration;

    public long getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(long conferenceId) {
        this.conferenceId = conferenceId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CallMember> getMembers() {
        return members;
    }

    public void setMembers(List<CallMember> members) {
        this.members = members;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    /** The start, in milliseconds since 1970, as text. */
    public String getStartTime() {
        return startTime;
    }

    /**
     * Should hold digits only, since DurationComparator parses it with Long.parseLong and a null
     * or other text throws there.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    /** The name the call is filed under as a favourite group: its name. */
    public String getSortOrder() {
        // Returns the same value as getName, so renaming a call also moves it to another favourite
        // group name.
        return name;
    }
}
