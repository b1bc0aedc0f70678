package com.drabefen.onlinecall.entity;

/**
 * One row of the grouped call history: the call, its section (1 today, 2 yesterday, 3 older),
 * the time or date shown and whether it opens its section.
 */
public class CallStatus {

    private Conference conference;
    private int elapsed;
    private String nickname;
    private String name;
    private boolean active;

    public Conference getConference() {
        return conference;
    }

    public void setConference(Conference conference) {
        this.conference = conference;
    }

    public int getElapsed() {
        return elapsed;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
