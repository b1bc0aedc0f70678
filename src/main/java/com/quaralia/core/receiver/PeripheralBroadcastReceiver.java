/*
 * Sends device broadcasts from one shared receiver to every callback in a static list: Bluetooth
 * adapter state, ACL connect and disconnect, headset plug, and USB attach, detach and state.
 * register attaches that receiver to a context with three filters, and unregister detaches it.
 * bindToActivity ties both calls to an activity's create and destroy events. Callers add callbacks
 * to the shared list directly, and the receiver keeps no per-context state.
 */
package com.quaralia.core.receiver;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PeripheralBroadcastReceiver extends BroadcastReceiver {

    /**
     * A single receiver object is used for every registration, so unregister can remove it without
     * a stored reference.
     */
    public static PeripheralBroadcastReceiver INSTANCE = new PeripheralBroadcastReceiver();
    /**
     * Shared by all registered contexts; each broadcast is delivered to every entry in insertion
     * order.
     */
    public static List<FrmBroadcastReceiver.ReceiveCallback> callbacks = new ArrayList<>();
    public static final int TYPE_BLUETOOTH = 0;
    public static final int TYPE_HEADSET = 1;
    public static final int TYPE_USB = 2;
    public static final int TYPE_STORAGE = 3;
    public static final String ACTION_BLUETOOTH_STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";
    public static final String ACTION_ACL_CONNECTED = "android.bluetooth.device.action.ACL_CONNECTED";
    public static final String ACTION_ACL_DISCONNECTED = "android.bluetooth.device.action.ACL_DISCONNECTED";
    public static final String ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";
    public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    public static final String ACTION_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String ACTION_USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public static final String ACTION_MEDIA_MOUNTED = "android.intent.action.MEDIA_MOUNTED";
    public static final String ACTION_MEDIA_UNMOUNTED = "android.intent.action.MEDIA_UNMOUNTED";

    /**
     * Registration happens on ON_CREATE and removal on ON_DESTROY, so the receiver stays live for
     * the activity's whole lifetime, including while it is paused or stopped.
     */
    public static void bindToActivity(@NonNull FragmentActivity activity) {
        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            public void onCreate() {
                register(activity);
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                unregister(activity);
            }
        });
    }

    /**
     * All three filters register the same INSTANCE, so one unregisterReceiver call later drops
     * every filter at once.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        context.registerReceiver(INSTANCE, filter);

        IntentFilter headsetState = new IntentFilter();
        headsetState.addAction("android.intent.action.HEADSET_PLUG");
        context.registerReceiver(INSTANCE, headsetState);

        IntentFilter usbState = new IntentFilter();
        usbState.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        usbState.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        usbState.addAction("android.hardware.usb.action.USB_STATE");
        context.registerReceiver(INSTANCE, usbState);
    }

    public static void unregister(Context context) {
        context.unregisterReceiver(INSTANCE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Iterates the live list, so adding or removing a callback from inside a callback would
        // throw ConcurrentModificationException; with an empty list a broadcast does nothing.
        for (FrmBroadcastReceiver.ReceiveCallback callback : callbacks)
            callback.onReceive(context, intent);
    }
}
