package com.drabefen.fastmeetingcloud.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A notice about the room's main area, closed with its button.
 */
public class ApplyMainDialog {

    private final AlertDialog.Builder builder;

    public ApplyMainDialog(Context context) {
        builder = new AlertDialog.Builder(context).setPositiveButton(android.R.string.ok, null);
    }

    public ApplyMainDialog setMsgText(int textRes) {
        builder.setMessage(textRes);
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }
}
