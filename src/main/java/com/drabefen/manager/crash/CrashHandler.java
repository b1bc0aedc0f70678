/*
 * Installs itself as the process-wide default uncaught-exception handler and, on a crash, writes a
 * plain-text report to a timestamp-named file under CRASH_DIR, then calls ActivityStack's exitApp.
 * The report holds the app version, the values of Build's fields and the exception's stack traces.
 * init must run before any crash so the context and the previous handler are set. The crash time
 * saved through CrashPrefs is what CrashReporter2 later reads to find that same file.
 */
package com.drabefen.manager.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.drabefen.log.Logger2;
import com.drabefen.manager.application.ActivityStack;
import com.drabefen.manager.config.DevicePlatform;
import com.drabefen.manager.util.PathConfig;
import com.drabefen.nativeapi.interfaces.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";

    public static final String NATIVE_TYPE = "native";
    /**
     * These paths are fixed when the class loads, so PathConfig.ROOT_PATH and the platform name
     * must already be usable then. CrashReporter2 reads the same constants to locate and unpack
     * logs.
     */
    public static final String BASE_DIR = PathConfig.ROOT_PATH + File.separator + DevicePlatform.getPlatformName();

    public static final String CRASH_DIR = BASE_DIR + File.separator + "crash";
    public static final String CACHE_DIR = BASE_DIR + File.separator + "cache";
    public static final String NATIVE_CRASH_DIR = CRASH_DIR + File.separator + NATIVE_TYPE;

    /**
     * Created eagerly at class load; getInstance returns this one object, so collected device info
     * is shared by every crash handled in the process.
     */
    private static CrashHandler INSTANCE = new CrashHandler();

    private Context appContext;

    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Kept between crashes: a later collection overwrites entries with the same keys rather than
     * clearing the map.
     */
    private Map<String, String> deviceInfo = new HashMap<>();

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context;
        // The previous default handler is kept so a crash this class declines can still be passed
        // on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so any real crash is consumed
        // here and the previous handler is not called.
        if (!handleException(ex)) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 处理异常
     * 
     * @param ex
     * @return 是否处理了异常信息;如果返回true则不会弹出系统的异常提示窗口
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // Device info is gathered first because saveCrashInfo writes the map's entries at the top
        // of the report. exitApp comes last so the file is written before it runs.
        collectDeviceInfo(appContext);
        saveCrashInfo(ex);
        ActivityStack.getInstance().exitApp();

        return true;
    }

    /**
     * 收集设备参数信息
     * 
     * @param ctx
     */
    private void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // Only versionCode comes from PackageInfo; versionName is taken from CrashPrefs
            // instead.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                deviceInfo.put("versionName", CrashPrefs.getVersion());
                deviceInfo.put("versionCode", "" + pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.e(TAG, "an error occured when collect package info", e);
        }
        // Reads every field declared on Build by reflection with a null receiver, so static fields
        // give their values. A field that is not static, or that holds null, throws; the error is
        // logged and that field is left out of the map.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Logger2.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logger2.e(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到文件中
     * 
     * @param ex
     * @return 返回文件名称
     */
    @SuppressLint("SdCardPath")
    private String saveCrashInfo(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace already includes the "Caused by" chain, so the loop below writes each
        // cause's trace a second time after the full trace.
        ex.printStackTrace(printWriter);
        Throwable abort = ex.getCause();
        while (abort != null) {
            abort.printStackTrace(printWriter);
            abort = abort.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());

        String time = "";
        FileOutputStream fos = null;
        try {
            long timestamp = System.currentTimeMillis();
            // Crash time and state are stored before any file is written, even when storage is not
            // mounted. The same timestamp names the file, so the reporter can rebuild the path
            // from the stored time.
            CrashPrefs.saveCrashTime(appContext, timestamp);
            CrashPrefs.saveCrashState(appContext, UserManager.getInstance().getLocalUser());
            time = CrashPrefs.getCrashLogFileName(timestamp);
            Logger2.i(TAG, "Environment.getExternalStorageState()=" + Environment.getExternalStorageState());
            // When external storage is not mounted no file is written, but the report is still
            // logged and the file name is still returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = CRASH_DIR;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                Logger2.i(TAG, "file path = " + path);
                fos = new FileOutputStream(path + File.separator + time);
                fos.write(sb.toString().getBytes());
            }
            Logger2.e(TAG, "错误" + sb.toString());
        } catch (Exception e) {
            // Any failure while saving prefs or writing returns null instead of the name;
            // handleException ignores the result either way.
            Logger2.e(TAG, "an error occured while writing file...", e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return time;
    }

}
