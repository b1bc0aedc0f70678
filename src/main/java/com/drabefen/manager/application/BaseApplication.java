/*
 * Base Application that stores the application context in a static field at creation and provides
 * setup helpers for subclasses: crash handling, meeting-core configuration, and bringing the app's
 * task to the front. Crash setup installs the Java handler on the calling thread, can register a
 * native crash callback found by reflection, and hands report preparation and log upload to the IO
 * pool. nativeCrashCallback reaches the instance through the static context, so onNativeCrashed
 * runs only when that context is a BaseApplication.
 */
package com.drabefen.manager.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.drabefen.log.Logger2;
import com.drabefen.manager.config.ConfigEntity;
import com.drabefen.manager.config.ConfigService;
import com.drabefen.manager.crash.CrashHandler;
import com.drabefen.manager.crash.CrashHandler2;
import com.drabefen.manager.crash.CrashPrefs;
import com.drabefen.manager.crash.CrashReporter;
import com.drabefen.manager.crash.CrashUploadParam;
import com.drabefen.manager.util.AppState;
import com.drabefen.manager.model.ThreadPoolManager;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.NetworkParam;
import com.drabefen.nativeapi.interfaces.ConfConfig;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.MeetingCore;
import com.drabefen.nativeapi.interfaces.NativeCrashHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class BaseApplication extends Application {

    /**
     * Set in onCreate and replaceable through setContext; nativeCrashCallback and setTopApp read
     * it, so they see null before onCreate runs.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        BaseApplication.context = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        AppState.init(this);
    }

    /**
     * The Java handler is installed before this returns. Report preparation and then log upload
     * run later, in that order, inside one task on the IO pool.
     */
    protected final void initCrashHandler(boolean enableFirebase, final boolean sendCrashLog,
                                     final String configFileName, final CrashUploadParam crashUploadParam) {
        if (enableFirebase) {
            initNativeCrash();
        }
        initJavaCrashHandler();
        ThreadPoolManager.getInstance().executeIo(() -> {
            initCrashInfoUpload(configFileName, crashUploadParam);
            initCrashLogUpload(sendCrashLog, configFileName, crashUploadParam);
        });
    }

    protected void initJavaCrashHandler() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    protected void initCrashInfoUpload(String configFileName, CrashUploadParam crashUploadParam) {
        CrashReporter crashUploader = new CrashReporter();
        crashUploader.prepareCrashReport(getApplicationContext(), configFileName, crashUploadParam);
    }

    protected void initCrashLogUpload(boolean sendCrashLog, String configFileName, CrashUploadParam crashUploadParam) {
        CrashHandler2 crashHandler2 = new CrashHandler2();
        crashHandler2.handleCrash(getApplicationContext(), sendCrashLog, configFileName, crashUploadParam);
    }

    private void initNativeCrash() {
        Class<? extends Application> clazz = getClass();
        try {
            // getMethod also finds public static methods inherited from superclasses, so the
            // lookup finds nativeCrashCallback from any subclass.
            Method nativeCrashCallbackMethod = clazz.getMethod("nativeCrashCallback",
                    boolean.class, String.class);
            // One directory per combination of app version and Android release.
            String fileName = CrashHandler.NATIVE_CRASH_DIR + File.separator + CrashPrefs.getVersion() + "_" + Build.VERSION.RELEASE;
            File tempFile = new File(fileName);
            // If the directory is missing and cannot be created, the native helper is not
            // initialized.
            if (!tempFile.exists()) {
                if (!tempFile.mkdirs()) {
                    Logger2.error("NativeCrashHelper", "create native crash dir fail, so return");
                    return;
                }
            }
            int resultCode = NativeCrashHelper.getInstance().initHelper(fileName, nativeCrashCallbackMethod);
            Logger2.info("NativeCrashHelper", "initNativeCrash() resultCode=" + resultCode);
        } catch (Exception e) {
            Logger2.error("NativeCrashHelper", "", e);
        }
    }

    /**
     * Public and static so it can be located by reflection and called without an instance; without
     * a BaseApplication context, it only logs.
     */
    public static void nativeCrashCallback(boolean succeeded, String crashFilePath) {
        Logger2.info("NativeCrashHelper", "succeeded = " + succeeded + ", crashFilePath = " + crashFilePath);
        if (context != null) {
            if (context instanceof BaseApplication) {
                BaseApplication application = (BaseApplication) context;
                application.onNativeCrashed(succeeded, crashFilePath);
            }
        }
    }

    /**
     * Empty hook; subclasses override it to receive the success flag and crash file path passed to
     * nativeCrashCallback.
     */
    protected void onNativeCrashed(boolean succeeded, String crashFilePath) {

    }

    /**
     * Initializes MeetingCore with the text of the config.xml asset and the files directory, with
     * a trailing slash, as log directory, then overrides parts of the cached login and network
     * parameters.
     */
    protected void initConfig(String productName, MeetingCore.MeetingCorePlatform platformType){
        //从本地读取默认配置的服务器地址
        ConfigEntity entity = ConfigService.loadConfig(null, this);

        final String logDirPath = getFilesDir().getAbsolutePath();

        MeetingCore.getInstance().init(productName, getAssertFile("config.xml"), logDirPath + "/", platformType);

        LoginParam loginParam = ConfConfig.getInstance().readLoginParam();
        // When isSaveDefaultServer is true, no server address is marked as set; otherwise the
        // configured serverIp becomes the last server address.
        if (entity.isSaveDefaultServer) {
            loginParam.setServerAddr = false;
        } else {
            //设置有默认地址
            loginParam.setServerAddr = true;
            loginParam.lastServerAddr = entity.serverIp;
        }
        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);

        NetworkParam networkParam = ConfConfig.getInstance().readNetworkParam();
        // The port override is always turned off before caching.
        networkParam.setServerPort = false;
        ConfDataContainer.getInstance().setLoginNetworkParamToCache(networkParam);
    }

    /**
     * Line terminators are dropped, so multi-line content is joined into one line; on a read
     * error, whatever was read so far is returned.
     */
    private String getAssertFile(String assertFileName) {
        StringBuilder string = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open(assertFileName)));
            String line;
            while ((line = reader.readLine()) != null) {
                string.append(line);
            }
            // Closed here and again in finally; a second close on a BufferedReader has no effect.
            reader.close();
        } catch (Exception e) {
            Logger2.debug("BaseApplication", "error");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Logger2.debug("BaseApplication", "error");
                }
            }
        }

        return string.toString();
    }

    /**
     * Moves the first of up to 100 running tasks whose top activity belongs to this package to the
     * front; moveTaskToFront requires the REORDER_TASKS permission.
     */
    public static void setTopApp() {
        if (isRunningForeground(BaseApplication.getContext())) {
            return;
        }
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(100)) {
            if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                manager.moveTaskToFront(task.id, 0);
                return;
            }
        }
    }

    /**
     * 判断程序是否运行在前台
     */
    public static boolean isRunningForeground(Context context) {
        // True only when a process named like this app's process reports IMPORTANCE_FOREGROUND;
        // other processes of the same app do not count.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        // 枚举进程
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcess.processName.equals(context.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
