package com.quaralia.core.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quaralia.core.util.common.UserSession;

import java.util.List;

/**
 * Base application of the framework: keeps the activity stack, tells foreground from background
 * and logs out. Subclasses hook in through onActivityStarted, onEnterForeground, onEnterBackground
 * and onLogout.
 */
public class FrmApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static FrmApplication instance;

    private final FrmActivityManager activityManager = new FrmActivityManager();
    private Activity currentActivity;
    private int startedCount;
    private boolean started;
    private boolean restored;
    private long loginTime;

    public static FrmApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        // pages show images through the shared loader with AppContext.getImageOptions
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Plug-ins are loaded only in the main process.
     */
    protected boolean shouldInit() {
        return isMainProcess();
    }

    public boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    public FrmActivityManager getActivityManager() {
        return activityManager;
    }

    public List<Activity> getActivityList() {
        return activityManager.getActivityList();
    }

    /**
     * The activity last resumed, until it is destroyed.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The last activity of the stack, or null when none is open.
     */
    public Activity getTopActivity() {
        List<Activity> list = getActivityList();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public Boolean isLogin() {
        return UserSession.getInstance().isLogin();
    }

    /**
     * When the login now in force was first seen by an activity start, 0 while logged out.
     */
    public long getLoginTime() {
        return loginTime;
    }

    /**
     * True when the system recreated the app from saved state (the first activity of the stack came
     * with a saved state) and no activity has been started afresh since.
     */
    public boolean needRestart() {
        return restored;
    }

    /**
     * Whether shake detection stays on when a page releases it.
     */
    public boolean isShakeAlwaysOn() {
        return false;
    }

    /**
     * Ends the session: runs onLogout, which closes the open pages; subclasses open the login
     * screen there.
     */
    public void reLogin(Context context) {
        onLogout(context);
    }

    /**
     * Clears the login state and finishes every open activity.
     */
    public void onLogout(Context context) {
        UserSession.getInstance().setLogin(false);
        loginTime = 0;
        for (Activity activity : getActivityList()) {
            activity.finish();
        }
    }

    /**
     * Called with the first started activity when the app comes to the foreground; firstStart is
     * true only for the first time since the process started.
     */
    public void onEnterForeground(Activity activity, boolean firstStart) {
    }

    /**
     * Called when the last started activity stops.
     */
    public void onEnterBackground() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            restored = false;
        } else if (getActivityList().isEmpty()) {
            restored = true;
        }
        getActivityList().add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!isLogin()) {
            loginTime = 0;
        } else if (loginTime == 0) {
            loginTime = System.currentTimeMillis();
        }
        if (startedCount++ == 0) {
            onEnterForeground(activity, !started);
            started = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0) {
            onEnterBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        getActivityList().remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
