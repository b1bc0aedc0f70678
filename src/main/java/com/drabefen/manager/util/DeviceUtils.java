package com.drabefen.manager.util;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.drabefen.manager.application.BaseApplication;
import com.drabefen.manager.crash.CrashInfo;

import java.util.Arrays;

/**
 * The device's system, processor, memory and cameras as text for crash reports, and its id.
 */
public class DeviceUtils {

    public static String getOsName() {
        return "Android";
    }

    public static String getOsInfo() {
        return getOsName() + " " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getCpuInfo() {
        return Build.HARDWARE + " " + Arrays.toString(Build.SUPPORTED_ABIS) + " x"
                + Runtime.getRuntime().availableProcessors();
    }

    public static String getMemInfo() {
        ActivityManager manager = (ActivityManager) BaseApplication.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return "total:" + info.totalMem + ";avail:" + info.availMem;
    }

    public static String getVideoCapInfo() {
        return "cameras:" + Camera.getNumberOfCameras();
    }

    /** The id kept for crash reports: stored, telephony, ANDROID_ID, or made up once. */
    public static String getDeviceId(Context context) {
        return new CrashInfo().getUniqueId(context);
    }
}
