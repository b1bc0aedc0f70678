/*
 * Turns media mount and unmount broadcasts into type 3 events keyed by the data URI, so the
 * unmount of a storage path matches the event from its mount.
 */
package com.quaralia.app.receiver.event.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.receiver.event.PeripheralEvent;
import com.quaralia.core.util.common.Logger2;

public class SdCardHandler implements EventHandler {

    @Nullable
    @Override
    public PeripheralEvent handle(@NonNull Context context, @NonNull Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_MEDIA_MOUNTED)) {
            Uri d = intent.getData();
            PeripheralEvent event = null;
            // Without a data URI the event has no key, so null is returned after the log line, and
            // the next handler may try the intent.
            if (d != null) {
                event = new PeripheralEvent(3, d.toString(), "SD卡", true);
            }
            Logger2.e("sdcard mounted");

            return event;
        } else if (TextUtils.equals(action, Intent.ACTION_MEDIA_UNMOUNTED)) {
            Uri d = intent.getData();
            PeripheralEvent event = null;
            if (d != null) {
                event = new PeripheralEvent(3, d.toString(), "SD卡", false);
            }

            Logger2.e("sdcard unmounted");
            return event;
        }

        // Other media actions, such as eject or removal, are not reported here.
        return null;
    }
}
