/*
 * Listens to the accelerometer and, when a sampled movement is fast enough, vibrates and opens the
 * voice activity unless it is already the top activity. The constructor gets the sensor and
 * vibrator services from the page's context and registers the listener at once. releaseShake
 * unregisters it unless the application keeps shaking always on, and reInitShake registers it
 * again only when the isShaka flag shows it was released. backMain finishes every live activity
 * except the main one and opens the main activity if none is left.
 */
package com.quaralia.app.widget.voice.presenter;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.voice.model.ShakeModel;
import com.quaralia.app.widget.voice.view.OA_VoiceActivity;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.ui.baseactivity.control.ActivityControl;

import java.util.ArrayList;
import java.util.List;

public class ShakePresenter {
    private SensorManager mSensorManager;
    private ShakeListener shakeListener;

    /**
     * True while the listener counts as registered; it is set before the sensor lookup, so it
     * stays true even on a device with no accelerometer.
     */
    private boolean isShaka = false;

    private Vibrator vibrator;//震动

    private ActivityControl pageControl;

    private ShakeModel shakeModel;

    public ShakePresenter(ActivityControl pageControl) {
        this.pageControl = pageControl;
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        shakeListener = new ShakeListener();
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        shakeModel = new ShakeModel();
        initShake();
    }

    public void setPageList(List<MainPageBean> list) {
        shakeModel.addMainPage(list);
    }

    public void reInitShake() {
        if (!isShaka) {
            initShake();
        }
    }

    /**
     * 释放传感器
     */
    public void releaseShake() {
        // When shaking is set to always on this does nothing, so the listener keeps running across
        // pages.
        if (!FrmApplication.getInstance().isShakeAlwaysOn() && mSensorManager != null) {
            isShaka = false;
            mSensorManager.unregisterListener(shakeListener);
        }
    }

    /**
     * 初始化传感器
     */
    private void initShake() {
        if (mSensorManager != null) {
            isShaka = true;
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // SENSOR_DELAY_UI sets the delivery rate; onSensorChanged also drops events that
                // come less than 100 ms apart.
                mSensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public class ShakeListener implements SensorEventListener {
        long mLastUpdateTime;
        float mLastX;
        float mLastY;
        float mLastZ;

        /**
         * Minimum milliseconds between processed samples; it also keeps timeInterval above zero
         * for the speed division.
         */
        static final int UPDATE_INTERVAL = 100;

        /**
         * Compared against the scaled speed computed in onSensorChanged.
         */
        public int shakeThreshold = 3000;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentTimeMillis = System.currentTimeMillis();
            // On the first event mLastUpdateTime is 0, so the interval is the whole clock value
            // and the computed speed is near zero.
            long timeInterval = currentTimeMillis - mLastUpdateTime;
            if (timeInterval < UPDATE_INTERVAL) {
                return;
            }
            mLastUpdateTime = currentTimeMillis;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float deltaX = x - mLastX;
            float deltaY = y - mLastY;
            float deltaZ = z - mLastZ;
            mLastX = x;
            mLastY = y;
            mLastZ = z;

            // Change in acceleration per millisecond, scaled by 10000: a total change of 35 within
            // 100 ms gives 35 / 100 * 10000 = 3500, above 3000, while a change of 4 on each axis
            // gives about 693.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
            if ((float) speed > shakeThreshold) {
                //如果摇晃的阈值大于预设值 则打开语音界面
                openVoice();
            }
        }
    }

    private void openVoice() {
        List<Activity> list = FrmApplication.getInstance().getActivityList();
        // The last entry of the application's activity list is treated as the top activity; an
        // empty list makes this get throw.
        String activityName = list.get(list.size() - 1).getClass().getName();
        if (!activityName.equals(OA_VoiceActivity.class.getName())) {
            // Vibrates for 300 ms only when the voice page is actually opened, so repeated shakes
            // while it is on top are silent.
            vibrator.vibrate(300);
            OA_VoiceActivity.go(getContext());
        }
    }

    /**
     * Finishes every activity that is not already finishing and is not MainActivity, comparing
     * class names, then drops those activities from the application's list.
     */
    public void backMain(int position) {
        List<Activity> res = new ArrayList<>();
        Activity mainActivity = null;
        for (Activity activity : FrmApplication.getInstance().getActivityList()) {
            if (activity != null && !activity.isFinishing()) {
                if (!activity.getClass().getName().equals(MainActivity.class.getName())) {
                    activity.finish();
                    res.add(activity);
                } else {
                    mainActivity = activity;
                }
            }
        }
        // Finished activities are collected first and removed after the loop, so the list is not
        // changed while the for-each walks it.
        FrmApplication.getInstance().getActivityList().removeAll(res);
        // With no live main activity, a new one is opened from the application context.
        if (mainActivity == null) {
            MainActivity.go(FrmApplication.getInstance().getApplicationContext(), false);
        }
    }


    /**
     * The service lookups and the voice page launch all use the context of the page control given
     * to the constructor.
     */
    private Context getContext() {
        return pageControl.getContext();
    }
}
