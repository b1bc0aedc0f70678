package com.drabefen.manager.util;

import com.drabefen.manager.model.MeetingModel;

/**
 * Whether room controls may be used now: only while the session with the room is connected.
 */
public class MeetingStateUtil {

    public static boolean isOperable() {
        return MeetingModel.getInstance().getSessionState() == MeetingModel.SessionState.RECONNECTED;
    }
}
