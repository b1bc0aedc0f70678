/*
 * Remote callback object for the pen service. The constructor fetches the RenraDorManager
 * singleton and binds the service with itself as notifier, after which the service calls the
 * overridden methods. State changes, pen samples and battery levels are forwarded to the manager;
 * the other callbacks only log or have empty bodies. It is also the binder death recipient and
 * rebinds when the service dies, and release tears down the manager and PenDrawHandler.
 */
package com.drabefen.manager.pen;

import android.app.Activity;
import android.os.IBinder;
import android.os.RemoteException;

import com.drabefen.log.Logger2;

import java.util.Arrays;

/**
 * 点阵笔状态广播接收类
 * 处理笔迹数据
 */

public class RenraDorNotifier extends cn.renrador.pen.b.a implements IBinder.DeathRecipient {
    private static final String TAG = "RenraDorNotify";

    private Activity activity;
    private RenraDorManager penModel;

    public RenraDorNotifier(Activity context) {
        this.activity = context;
        // With a null activity the singleton is still created, but nothing is bound, so penService
        // stays unset.
        penModel = RenraDorManager.getInstance(context);
        if(context!=null) {
            penModel.bindPenService(context, this);
        }
    }

    //移除监听等数据
    public void release() {
        // Teardown acts on the shared singleton and clears listeners registered by any caller;
        // penModel is nulled last.
        RenraDorManager.release();
        PenDrawHandler.destroy();
        penModel = null;
    }

    @Override
    public void binderDied() {
        try {
            // Rebinding reuses the stored activity and this same notifier. bindPenService again
            // skips binding if storage permissions are missing, and exceptions are only logged.
            penModel.bindPenService(activity, this);
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
        }
    }

    @Override
    public void a(int state, String address) {
        Logger2.info(TAG, "onRemoteStateChanged, state: " + state + ", address: " + address);
        // Forwarded unchanged; the manager handles states 0 and 6 itself and posts every change to
        // the main-thread listeners.
        penModel.notifyPenState(state, address);
    }

    @Override
    public void a(int type, int x, int y, int pressure, byte keys) {
        // Each sample becomes one pooled PenEventTask per data listener inside the manager.
        penModel.dispatchPenData(type, x, y, pressure, keys);
    }

    /**
     * Hover samples are accepted and dropped.
     */
    @Override
    public void a(final int hoverPattern, final float coverageX, final float coverageY,
                  final int pressure, final byte keys, final int timestamp) throws RemoteException {
    }

    @Override
    public void a(String jsonNote) {
        Logger2.info(TAG, "onRemoteOffLineNoteHeadReceived, json: " + jsonNote);
    }

    @Override
    public void a(String noteName, int noteSize, int type) {
        Logger2.info(TAG, "onRemoteSyncProgress, key: " + noteName
                + ", total: " + noteSize + ", progress: " + type);
    }

    @Override
    public void a(String noteHeader, byte[] sourceData) {
        // Arrays.toString logs every byte of the synced data, so the log line grows with the size
        // of the note.
        Logger2.info(TAG, "onRemoteOffLineNoteSyncFinished, json: " + noteHeader
                + ", data: " + Arrays.toString(sourceData));
    }

    @Override
    public void b(String errorMessage) {
        Logger2.info(TAG, "onRemotePenServiceError, msg: " + errorMessage);
    }

    @Override
    public void a(int pageTurnEvent) {
        Logger2.info(TAG, "onRemoteRobotKeyEvent, event: " + pageTurnEvent);
    }

    @Override
    public void a(int currentPage, int totalPage) {
        Logger2.info(TAG, "onPageInfo, currentPage: " + currentPage
                + ", totalPage: " + totalPage);
    }

    @Override
    public void a(int progress, int totalProgress, String address) {
        Logger2.info(TAG, "UpdateFirmwareProgress, progress: " + progress
                + ", total: " + totalProgress + ", info: " + address);
    }

    @Override
    public void a() {
        Logger2.info(TAG, "onRemoteUpdateFirmwareFinished");
    }

    @Override
    public void a(byte[] result) {
        Logger2.info(TAG, "checkPenPressureFinish, data: " + Arrays.toString(result));
    }

    @Override
    public void b() {
        Logger2.info(TAG, "checkPenPressusering");
    }

    @Override
    public void b(byte[] result) {
        Logger2.info(TAG, "onRequestModuleVersion, data: " + Arrays.toString(result));
    }

    @Override
    public void b(int progress, int totalProgress, String address) {
        Logger2.info(TAG, "UpdateModuleProgress, progress: " + progress
                + ", total: " + totalProgress + ", info: " + address);
    }

    @Override
    public void c() {
        Logger2.info(TAG, "onRemoteUpdateModuleFinished");
    }

    @Override
    public void b(int power) throws RemoteException {
        // The battery level reaches the BatteryListener on whatever thread delivers this callback,
        // since notifyBattery does not post to the main thread.
        penModel.notifyBattery(power);
    }

    @Override
    public void c(int currentPage, int totalPage) {
        Logger2.info(TAG, "onPageNumberAndCategory, currentPage: " + currentPage
                + ", category: " + totalPage);
    }

    @Override
    public void a(long pageNumber) {
        Logger2.info(TAG, "onPageNumberOnly, currentPage: " + pageNumber);
    }

    @Override
    public void c(int successOrFailed) {
        Logger2.info(TAG, "onSetSyncPassWordWithOldPassWord, type: " + successOrFailed);
    }

    @Override
    public void d(int successOrFailed) {
        Logger2.info(TAG, "onOpneReportedData, type: " + successOrFailed);
    }

    @Override
    public void e(int successOrFailed) {
        Logger2.info(TAG, "onCloseReportedData, type: " + successOrFailed);
    }

    @Override
    public void f(int successOrFailed) {
        Logger2.info(TAG, "onCleanDeviceDataWithType, type: " + successOrFailed);
    }

    @Override
    public void g(int successOrFailed) {
        Logger2.info(TAG, "onStartSyncNoteWithPassWord, type: " + successOrFailed);
    }

    /**
     * The version, sleep-type and coordinate-error callbacks have empty bodies.
     */
    @Override
    public void a(String currentVersion, String requestVersion) throws RemoteException {

    }

    @Override
    public void i(int sleepType) throws RemoteException {

    }

    @Override
    public void h(int minute) {
        Logger2.info(TAG, "onSleeptimeCallBack, minute: " + minute);
    }

    @Override
    public void b(int xy, int erroInfo) throws RemoteException {

    }

    @Override
    public void a(boolean support) {
        Logger2.info(TAG, "onSupportPenPressureCheck, flag: " + support);
    }
}
