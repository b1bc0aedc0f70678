package cn.renrador.pen.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import cn.renrador.pen.RenraDorServiceImpl;

/**
 * Stand-in for the smart-pen vendor SDK's Bluetooth LE scan listener: the LE scan callback it
 * gives for the scanner reports each device found (with its signal strength, and as a pen when it
 * is one that a test put in range with RenraDorServiceImpl.penInRange) and failures.
 */
public abstract class RobotScanCallback {

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onResult(result.getDevice(), result.getRssi(), RenraDorServiceImpl.isPen(result.getDevice().getAddress()));
        }

        @Override
        public void onScanFailed(int errorCode) {
            onFailed(errorCode);
        }
    };

    public Object getScanCallback() {
        return scanCallback;
    }

    public abstract void onResult(BluetoothDevice device, int rssi, boolean isPen);

    public abstract void onFailed(int code);
}
