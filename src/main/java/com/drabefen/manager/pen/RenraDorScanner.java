/*
 * Finds pens over Bluetooth LE and keeps the list of pens that the UI shows. prepareScan must
 * report PERMISSIONS_GRANTED before startScan is useful. Otherwise it starts the system
 * enable-Bluetooth activity or a permission request and returns a code that tells the caller which
 * one. startScan first stops any running scan, then prunes the list. It keeps entries whose state
 * is not 0 and adds the manager's current device. It then starts a scan with the callback type
 * that suits the SDK level. Scan results come back through ScanResultCallback, which appends
 * unseen addresses and passes the same live list to the listener.
 */
package com.drabefen.manager.pen;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.renrador.pen.model.RobotDevice;
import cn.renrador.pen.scan.RobotScanCallback;

import com.drabefen.log.Logger2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 蓝牙笔扫描和初始化管理类，初始化权限申请操作，扫描操作
 */
public class RenraDorScanner {

    /**
     * Negative values are failures, so they never collide with the positive status codes below.
     */
    public static final int ERR_NO_ADAPTER = -1;
    public static final int ERR_SDK_TOO_LOW = -2;

    //权限返回
    public static final int PERMISSIONS_GRANTED = 1;
    public static final int PERMISSIONS_REQUESTED = 2;

    /**
     * Returned by prepareScan and also passed as the request code to startActivityForResult, so
     * the caller can match it in onActivityResult.
     */
    public static final int REQUEST_ENABLE_CODE = 6;

    private static final String TAG = "RenraDorScanner";

    /**
     * A live list shared with the listener and with getDevices callers. Scan results add entries
     * with state 0. refreshDevices removes entries with state 0 and adds the current device with
     * state 6.
     */
    private ArrayList<PenDeviceInfo> devices = new ArrayList<>();

    private ScanResultCallback scanCallback = new ScanResultCallback();

    private BluetoothAdapter bluetoothAdapter;
    private RobotDeviceListener listener;

    public RenraDorScanner() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 蓝牙是否可用
     */
    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * 扫描准备，需要蓝牙权限
     *
     * @param activity activity
     * @return 若有权限，说明可以直接扫描；若无权限，申请权限
     */
    public int prepareScan(Activity activity) {
        //低版本不提供支持
        if (Build.VERSION.SDK_INT <= 17) {
            // Rejecting SDK 17 and below means any device that passes here is at least
            // JELLY_BEAN_MR2 (18), the lowest level that startScan and stopScan handle.
            return ERR_SDK_TOO_LOW;
        }

        if (bluetoothAdapter == null) {
            return ERR_NO_ADAPTER;
        }

        //蓝牙是否开启
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The scan is not prepared yet. The caller is expected to call prepareScan again once
            // Bluetooth has been enabled.
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_CODE);
            return REQUEST_ENABLE_CODE;
        }

        //申请权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested together with request code 0, even when only one of
            // them is missing.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            return PERMISSIONS_REQUESTED;
        }
        return PERMISSIONS_GRANTED;
    }

    /**
     * 开始扫描
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
    public void startScan() {
        // Stopping first keeps a repeated startScan from leaving an earlier scan running. Passing
        // false keeps the list so refreshDevices can prune it.
        stopScan(false);
        refreshDevices();
        // One callback object serves both APIs. It is cast to ScanCallback on Lollipop and later,
        // and to LeScanCallback on older levels.
        Object callback = scanCallback.getScanCallback();
        if (!isBluetoothEnabled() || callback == null) {
            Logger2.e(TAG, "startScan fail, isBluetoothEnable: " + isBluetoothEnabled());
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            bluetoothAdapter.getBluetoothLeScanner().startScan(((ScanCallback) callback));
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothAdapter.startLeScan((BluetoothAdapter.LeScanCallback) callback);
        }
    }

    private void refreshDevices() {
        Iterator<PenDeviceInfo> iterator = devices.iterator();
        while (iterator.hasNext()) {
            PenDeviceInfo deviceInfo = iterator.next();
            // Entries with state 0 came only from scan results, so each new scan drops the pens it
            // found earlier. Entries in any other state survive.
            if (deviceInfo.getState() == 0) {
                iterator.remove();
            }
        }

        RobotDevice robotDevice = RenraDorManager.getDefaultInstance().getCurrentDevice();
        // The current device is added only if no entry already has its address, so repeated scans
        // do not duplicate it.
        if (robotDevice != null && getDeviceByAddress(robotDevice.e()) == null) {
            devices.add(new PenDeviceInfo(
                    robotDevice.b(), robotDevice.e(), 6));
        }

        if (listener != null) {
            listener.updateRobotDevices(devices);
        }
    }

    /**
     * 停止扫描
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
    public void stopScan(boolean clear) {
        // Clearing happens before the Bluetooth check, so stopScan(true) empties the list even
        // when the scan itself cannot be stopped.
        if (clear) devices.clear();
        Object callback = scanCallback.getScanCallback();
        if (!isBluetoothEnabled() || callback == null) {
            Logger2.e(TAG, "stopScan fail, isBluetoothEnable: " + isBluetoothEnabled());
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            bluetoothAdapter.getBluetoothLeScanner().stopScan(((ScanCallback) callback));
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) callback);
        }
    }

    /**
     * Linear search by exact address. Returns the first match, or null when there is none.
     */
    public PenDeviceInfo getDeviceByAddress(String address) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getAddress().equals(address)) {
                return devices.get(i);
            }
        }
        return null;
    }

    /**
     * 获取
     */
    public ArrayList<PenDeviceInfo> getDevices() {
        // The returned list is the internal one, so changes made by the caller affect later scans
        // and listener updates.
        return devices;
    }

    /**
     * 设置设备扫描回掉监听
     */
    public void setListener(RobotDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * 内部实现class
     */
    private class ScanResultCallback extends RobotScanCallback {
        @Override
        public void onFailed(int code) {
        }

        @Override
        public void onResult(BluetoothDevice device, int rssi, boolean scanRecord) {
            for (int i = 0; i < devices.size(); i++) {
                // Results repeat while a scan runs, so any address already listed is ignored and
                // the listener is not called again.
                if (devices.get(i).getAddress().equals(device.getAddress())) {
                    return;
                }
            }

            PenDeviceInfo penDeviceInfo = new PenDeviceInfo(
                    device.getName(), device.getAddress(), 0);
            devices.add(penDeviceInfo);
            if (listener != null) {
                listener.updateRobotDevices(devices);
            }
        }
    }

    public interface RobotDeviceListener {
        /**
         * 扫描设备监听回掉
         */
        void updateRobotDevices(ArrayList<PenDeviceInfo> devices);
    }
}
