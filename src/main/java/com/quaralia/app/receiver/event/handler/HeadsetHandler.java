/*
 * Turns the wired headset plug broadcast into type 1 events. It remembers whether a plug-in was
 * seen, so an unplug is reported only after one.
 */
package com.quaralia.app.receiver.event.handler;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.receiver.event.PeripheralEvent;
import com.quaralia.core.util.common.Logger2;

public class HeadsetHandler implements EventHandler {

    /**
     * Starts false, so an unplugged-state broadcast that arrives before any plug-in returns null.
     */
    private boolean headsetPlugged = false;

    @Nullable
    @Override
    public PeripheralEvent handle(@NonNull Context context, @NonNull Intent intent) {
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_HEADSET_PLUG)) {
            // 0 未插入 1插入
            int state = intent.getIntExtra("state", 0);
            if (state == 0 && headsetPlugged) {
                this.headsetPlugged = false;
                Logger2.e("拔出耳机");
                PeripheralEvent event = new PeripheralEvent(1, "", "耳机/麦克风", false);
                return event;
            }
            if (state == 1) {
                this.headsetPlugged = true;

                // Key and title never change, so the plug and unplug events are equal, and a
                // repeated plug-in is dropped by the pending-list check.
                PeripheralEvent event = new PeripheralEvent(1, "", "耳机/麦克风",
                        true);

                // The microphone extra changes only the log line; the event is the same either
                // way.
                int microphone = intent.getIntExtra("microphone", 0);
                if (microphone == 0) {
                    Logger2.e("耳机插入:没有麦克风");
                } else if (microphone == 1) {
                    Logger2.e("耳机插入:有麦克风");
                }
                return event;
            }
        }
        return null;
    }
}
