/*
 * Forwards each broadcast it receives to the callback passed at construction. With the no-argument
 * constructor or a null callback, broadcasts are received and ignored.
 */
package com.quaralia.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FrmBroadcastReceiver extends BroadcastReceiver {
    private ReceiveCallback callback;

    public FrmBroadcastReceiver() {
        super();
    }

    public FrmBroadcastReceiver(ReceiveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (null != callback) callback.onReceive(ctx, intent);
    }

    /**
     * 广播接收的回调
     */
    public interface ReceiveCallback {
        void onReceive(Context ctx, Intent intent);
    }
}
