package com.drabefen.fastmeetingcloud.util;

import android.content.Context;

import com.drabefen.manager.model.CameraDeviceController;
import com.drabefen.manager.model.MeetingUser;
import com.drabefen.manager.model.VideoModel;

/**
 * A tap on a member's camera in the roster: the local camera is opened for the room; another
 * member's first video is opened, or closed when it is shown.
 */
public class UserAction {

    public static void onVideo(Context context, MeetingUser user) {
        if (user.isLocalUser()) {
            CameraDeviceController.getInstance().setCameraClosed(false);
            VideoModel.getInstance().setVideoState(user.getUserId(), (byte) 2);
        } else {
            VideoModel.getInstance().openFirstChannelOf(user);
        }
    }
}
