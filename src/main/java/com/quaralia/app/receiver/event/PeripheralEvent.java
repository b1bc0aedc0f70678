/*
 * Value for one peripheral connecting or disconnecting. equals and hashCode use only type, key and
 * title, so a disconnect event equals the stored connect event of the same device, and
 * PeripheralReceiver relies on this to remove it.
 */
package com.quaralia.app.receiver.event;

import android.text.TextUtils;

import java.util.Arrays;

public class PeripheralEvent {
    int type;
    String key;
    String title;
    boolean connected;
    /**
     * Becomes true once a tip is toasted, ignored or confirmed in a non-force dialog; the dialog
     * chain uses it to find the next unconfirmed event.
     */
    boolean handled;

    public PeripheralEvent(int type, String key, String title, boolean connected) {
        this.type = type;
        this.key = key;
        this.title = title;
        this.connected = connected;
        this.handled = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PeripheralEvent that = (PeripheralEvent) o;
        return type == that.type &&
                TextUtils.equals(key, that.key) &&
                TextUtils.equals(title, that.title);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{type, key, title});
    }

}
