/*
 * Process-wide singleton that binds to the pen service, keeps the connected device and an address
 * waiting to connect, and fans service events out to registered listeners. RenraDorNotifier
 * receives the remote callbacks and forwards them to notifyPenState, notifyBattery and
 * dispatchPenData. State changes and pen samples are posted to the main thread, while battery
 * levels go straight to the single BatteryListener on the calling thread. penService stays null
 * until onServiceConnected, so the service methods do nothing useful before bindPenService
 * succeeds. release tears down the binding and clears both listener lists.
 */
package com.drabefen.manager.pen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;

import cn.renrador.pen.RenraDorServiceImpl;
import cn.renrador.pen.a_2;
import cn.renrador.pen.model.RobotDevice;

import com.drabefen.log.Logger2;
import com.drabefen.manager.application.BaseApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 旭东点阵笔数据管理中心
 * Feature:
 * 1、用于绑定和解绑点阵笔服务
 * 2、密码校验(含存储当前设备地址和待连接密码)
 * 3、监听点阵笔状态(连接状态、电池电量)
 * 4、分发Service中接收到的笔迹数据
 */

public class RenraDorManager {
    private static final String TAG = "RenraDorModel";

    @SuppressLint("StaticFieldLeak")
    private static RenraDorManager instance;

    private RenraDorNotifier notifier;
    private a_2 penService;
    private cn.renrador.pen.c penSdk;

    /**
     * Held weakly so the singleton does not keep an activity alive; unbinding is skipped once the
     * activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    //当前连接上的设备信息
    private RobotDevice currentDevice;
    //将要连接的设备地址
    private String pendingAddress = "";

    private BatteryListener batteryListener;
    /**
     * The contains checks in the add methods keep each listener registered at most once per list.
     */
    private ArrayList<PenStateListener> penStateListeners = new ArrayList<>();
    private ArrayList<PenDataListener> penDataListeners = new ArrayList<>();

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger2.info(TAG, ">>>>>>>>>>>>>>>>>>>>>>> onServiceConnected");

            // The binder is wrapped into the service interface, the notifier is passed to a(), and
            // the current device is read from e(). linkToDeath makes the notifier's binderDied run
            // if the service's process dies.
            penService = a_2.a.a(iBinder);
            try {
                penService.a(notifier);
                currentDevice = penService.e();
                iBinder.linkToDeath(notifier, 0);
            } catch (RemoteException e) {
                if (e.getMessage() != null)
                    Logger2.error(TAG, e.getMessage());
                else
                    Logger2.error(TAG, "Romote connected fail,cannot catch exception message!");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the service reference is cleared; currentDevice keeps its last value until the
            // next state event or release.
            penService = null;
            Logger2.info(TAG, ">>>>>>>>>>>>>>>>>>>>>>> onServiceDisconnected");
        }
    };

    public void bindPenService(Activity context, RenraDorNotifier ntf) {
        this.notifier = ntf;
        activityRef = new WeakReference<>(context);
        // Binding is requested only when both storage permissions are granted. Otherwise the
        // method returns with the notifier and activity recorded but no connection requested.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            penSdk.bindRenraDorService(context, serviceConnection);
        }
    }

    /**
     * 发送连接请求；已有设备连接时先断开，并记下待连接的地址
     *
     * @param pendingAddress 将要尝试连接的蓝牙设备
     * @return 密码发送结果
     */
    public boolean sendPassword(String pendingAddress) {
        try {
            if (penService != null) {
                // With a device already connected, a() is called and the address is stored, and
                // notifyPenState later retries it on a state-0 event that names another address.
                // With no device connected, the address goes straight to a(String).
                if (currentDevice != null) {
                    penService.a();
                    this.pendingAddress = pendingAddress;
                } else {
                    penService.a(pendingAddress);
                }
                return true;
            } else {
                // With no service yet, a new service wrapper is created and started, and false
                // tells the caller nothing was sent.
                initPenService();
                return false;
            }
        } catch (RemoteException e) {
            Logger2.error(TAG, e.getMessage());
            return false;
        }
    }

    private void initPenService() {
        // penSdk is replaced by a wrapper built on the application context. Without storage
        // permissions the empty branch skips the start.
        penSdk = new RenraDorServiceImpl(BaseApplication.getContext());
        try {
            if (ActivityCompat.checkSelfPermission(BaseApplication.getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(BaseApplication.getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            } else {
                penSdk.startRenraDorService(BaseApplication.getContext(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RobotDevice getCurrentDevice() {
        return currentDevice;
    }

    public void resetPen() {
        if (currentDevice == null || penService == null)
            return;
        try {
            penService.a();
        } catch (RemoteException e) {
            Logger2.error(TAG, e.getMessage());
        }
    }

    public void sendCommand(String cmdStr) {
        try {
            // The command is dropped silently unless both a device and a service are present.
            if (currentDevice != null && penService != null) {
                penService.b(cmdStr);
            }
        } catch (RemoteException e) {
            Logger2.error(TAG, e.getMessage());
        }
    }

    public void notifyBattery(int level) {
        if (batteryListener != null) {
            batteryListener.onBatteryChange(level);
        }
    }

    public void notifyPenState(int state, String address) {
        switch (state) {
            case 0:
                // State 0 clears currentDevice when the address matches it. If Bluetooth is off,
                // a() is called. Otherwise a pending address that differs from the reported one is
                // sent again through sendPassword: for example, pending "B" after device "A"
                // reports 0.
                if (currentDevice != null && currentDevice.e().equals(address))
                    currentDevice = null;
                try {
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
                        penService.a();
                    else if (!pendingAddress.isEmpty() && !address.equals(pendingAddress))
                        sendPassword(pendingAddress);
                } catch (RemoteException e) {
                    Logger2.error(TAG, e.getMessage());
                }
                break;
            case 6:
                try {
                    // State 6 empties the pending address and refreshes currentDevice from the
                    // service.
                    pendingAddress = "";
                    currentDevice = penService.e();
                } catch (RemoteException e) {
                    Logger2.error(TAG, e.getMessage());
                }
                break;
        }
        //蓝牙连接状态发生变化后，分发至主线程
        final Handler handler = new Handler(Looper.getMainLooper());
        for (PenStateListener listener : penStateListeners) {
            handler.post(() -> dispatchPenState(listener, state, address));
        }
    }

    /**
     * Static so the posted lambda captures only the listener, the state and the address.
     */
    private static void dispatchPenState(PenStateListener listener, int state, String address) {
        listener.onPenStateChanged(state, address);
    }

    /**
     * 分发笔迹数据到主线程
     *     @See {@link PenEventTask}
     * @param type 笔迹的类型
     * @param x 坐标点X
     * @param y 坐标点Y
     * @param pressure 当前压感值
     * @param keys 笔迹按键符
     */
    public void dispatchPenData(int type, int x, int y, int pressure, byte keys) {
        // One pooled PenEventTask is taken per listener, so N listeners produce N posts for one
        // sample; each task returns to the pool after its run.
        for (PenDataListener listener : penDataListeners) {
            final PenEventTask task = PenEventTask.obtain(type, x, y, pressure, keys, listener);
            task.dispatch();
        }
    }

    public void setBatteryListener(BatteryListener batteryListener) {
        this.batteryListener = batteryListener;
    }

    public void addPenStateListener(PenStateListener penStateListener) {
        if (!penStateListeners.contains(penStateListener)) {
            penStateListeners.add(penStateListener);
        }
    }

    public void removePenStateListener(PenStateListener penStateListener) {
        penStateListeners.remove(penStateListener);
    }

    public void addPenDataListener(PenDataListener listener) {
        if (!penDataListeners.contains(listener)) {
            penDataListeners.add(listener);
        }
    }

    public void removePenDataListener(PenDataListener listener) {
        penDataListeners.remove(listener);
    }

    /**
     * Package-private teardown of the singleton: passes the notifier to b(), unlinks the death
     * recipient, nulls the service, unbinds, and empties both listener lists. The instance itself
     * survives, so getInstance later returns the same object.
     */
    static void release() {
        if (instance == null) return;
        if (instance.penService != null) {
            try {
                if (instance.currentDevice != null) {
                    instance.currentDevice = null;
                    instance.penService.a();
                }
                instance.penService.b(instance.notifier);
            } catch (RemoteException e) {
                Logger2.error(TAG, e.getMessage());
            }
            // Unlinking has its own try block so a failure here does not skip nulling penService
            // and unbinding.
            try {
                // 取消死亡监听
                instance.penService.asBinder().unlinkToDeath(instance.notifier, 0);
            } catch (Exception e) {
                Logger2.error(TAG, e.getMessage());
            }
            instance.penService = null;
        }

        instance.unbindPenService();
        instance.penStateListeners.clear();
        instance.penDataListeners.clear();
    }

    private void unbindPenService() {
        try {
            // unBindRenraDorService is called only while the activity is still reachable. An
            // IllegalArgumentException from it is caught and printed.
            if (activityRef != null && activityRef.get() != null)
                penSdk.unBindRenraDorService(activityRef.get(), serviceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private RenraDorManager(Context context) {
        // A null context falls back to the application context.
        penSdk = new RenraDorServiceImpl(context == null ? BaseApplication.getContext() : context);
    }

    /**
     * 获取旭东点阵笔Model，用于连接并使用旭东点阵笔
     *
     * @return 旭东点阵笔Model
     */
    public static RenraDorManager getInstance(Context context) {
        // penSdk keeps the context from the first call; later calls ignore their argument.
        if (null == instance) {
            instance = new RenraDorManager(context);
        }
        return instance;
    }

    public static RenraDorManager getDefaultInstance() {
        if (instance == null) {
            // Returns the same singleton as getInstance, built on the application context if
            // nothing exists yet.
            instance = new RenraDorManager(null);
        }
        return instance;
    }

    /**
     * 点阵笔状态监听接口
     */
    public interface PenStateListener {
        /**
         * @param state   当前点阵笔状态
         * @param address 当前设备mac地址
         */
        void onPenStateChanged(int state, String address);
    }

    /**
     * 点阵笔电量监听接口
     */
    public interface BatteryListener {
        /**
         * 电量变化
         *
         * @param level 当前电量
         */
        void onBatteryChange(int level);
    }

    /**
     * 处理笔迹数据
     */
    public interface PenDataListener {
        /**
         * 笔迹数据的处理
         *
         * @param type     数据类型
         * @param x        坐标点X
         * @param y        坐标点Y
         * @param pressure 压感力度
         * @param keys     按键键值
         */
        void onPenData(int type, int x, int y, int pressure, byte keys);
    }
}
