package com.drabefen.manager.model;

import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;

/**
 * Members' microphones: asks the room to connect a member's audio, or to end it when connected.
 */
public class AudioModel {

    private static AudioModel instance;

    private MeetingRoomConfState confState;

    public static AudioModel getInstance() {
        if (instance == null) {
            instance = new AudioModel();
        }
        return instance;
    }

    void setConfState(MeetingRoomConfState confState) {
        this.confState = confState;
    }

    public void toggleAudio(MeetingUser user) {
        if (confState != null) {
            confState.userAudioState(user.getUserId(), user.isAudioConnected() ? (byte) 0 : (byte) 2);
        }
    }
}
