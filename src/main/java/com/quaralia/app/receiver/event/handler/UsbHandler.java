/*
 * Turns USB broadcasts into type 2 events. Attach and detach use the UsbDevice extra, keyed by
 * product id and titled with the device name. The connection-state broadcast gives one event with
 * empty key whose connected flag comes from its extra.
 */
package com.quaralia.app.receiver.event.handler;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quaralia.app.receiver.event.PeripheralEvent;

public class UsbHandler implements EventHandler {

    /**
     * A detach is reported only while this handler counts an attached device.
     */
    private int usbAttachedCount = 0;
    private boolean usbConnected = false;

    @Nullable
    @Override
    public PeripheralEvent handle(@NonNull Context context, @NonNull Intent intent) {
        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            // Counted before the extra is checked, so an attach without a UsbDevice still lets a
            // later detach through.
            usbAttachedCount++;
            Object device = intent.getParcelableExtra("device");
            if (device instanceof UsbDevice) {
                UsbDevice usbDevice = (UsbDevice) device;
                // Two devices with the same product id and device name build equal events, so the
                // second attach is treated as already pending.
                String key = "" + usbDevice.getProductId();
                String deviceName = usbDevice.getDeviceName();
                return new PeripheralEvent(2, key, "USB设备：" + deviceName, true);
            }
        }

        // A detach seen first is ignored. The count is lowered even if the extra is not a UsbDevice.
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) && usbAttachedCount > 0) {
            usbAttachedCount--;
            Object device = intent.getParcelableExtra("device");
            if (device instanceof UsbDevice) {
                UsbDevice usbDevice = (UsbDevice) device;
                String key = "" + usbDevice.getProductId();
                String deviceName = usbDevice.getDeviceName();
                return new PeripheralEvent(2, key, "USB设备：" + deviceName, false);
            }
        }

        // UsbManager.ACTION_USB_STATE
        if ("android.hardware.usb.action.USB_STATE".equals(action)) {
            boolean status = intent.getBooleanExtra("connected", false);
            if (status) {
                usbConnected = true;
            } else if (usbConnected) {
                usbConnected = false;
            }
            // Key and title are fixed, so true adds one USB entry once, and false removes it.
            return new PeripheralEvent(2, "", "USB设备", status);
        }


        return null;
    }
}
