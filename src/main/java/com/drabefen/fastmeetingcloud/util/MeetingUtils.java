package com.drabefen.fastmeetingcloud.util;

import com.drabefen.manager.model.CameraDeviceController;
import com.drabefen.manager.model.MeetingModel;

/**
 * Room decisions of the meeting screens.
 */
public class MeetingUtils {

    /** The device has a camera and the room has video. */
    public static boolean isNeedOpenCamera() {
        return CameraDeviceController.getInstance().hasCamera() && !MeetingModel.getInstance().isAudioOnly();
    }
}
