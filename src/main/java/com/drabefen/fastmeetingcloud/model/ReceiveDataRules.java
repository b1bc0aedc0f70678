package com.drabefen.fastmeetingcloud.model;

import android.content.Context;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.dialog.ApplyMainDialog;
import com.drabefen.manager.model.VideoModel;

/**
 * Whether this device receives the room's video (the video model's setting), and the notice
 * shown when it does not.
 */
public class ReceiveDataRules {

    public static boolean isReceiveVideoEnable() {
        return VideoModel.getInstance().isReceiveEnabled();
    }

    public static void showGotoSettingDialog(Context context) {
        new ApplyMainDialog(context).setMsgText(R.string.meeting_video_hidden).show();
    }
}
