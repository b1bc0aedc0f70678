/*
 * Boots the app: in the main process it sets up crash handling, peripheral broadcasts, the
 * download engine, a release signature check and built-in plugin providers, while other processes
 * only run a reflective plugin init. It also drives the app lock. onEnterBackground records
 * whether a fingerprint or gesture lock screen was on top, onEnterForeground calls
 * redirectToUnlock, and onActivityStarted relaunches a lock screen left beneath a newly started
 * activity. The pending flags, mainOpened and loginActivities carry state between these callbacks.
 */
package com.quaralia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quaralia.app.crash.CrashHandler;
import com.quaralia.app.oa.view.OA_LoginActivity;
import com.quaralia.app.receiver.event.PeripheralReceiver;
import com.quaralia.app.util.ImChannel;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.cache.CacheStore;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.HttpsHelper;
import com.quaralia.core.receiver.PeripheralBroadcastReceiver;
import com.quaralia.core.util.common.AppUtil;
import com.quaralia.core.util.common.Logger2;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.notification.NotificationHelper;
import com.quaralia.core.util.reflect.ReflectUtil;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockfinger.util.FingerprintHelper;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;
import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadConnection;
import com.mob.MobSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AppApplication extends PluginApplication {

    /**
     * Set by onEnterBackground when the fingerprint lock screen was on top; redirectToUnlock
     * resets it and reopens the fingerprint lock if the login time is still inside unlockTimeout.
     * gesturePending works the same way for the gesture lock.
     */
    private boolean fingerLoginPending = false;
    private boolean gesturePending = false;
    /**
     * Lock screens found on the stack by onActivityStarted, finished when a lock screen is
     * relaunched; a non-empty list is cleared at the next start so the freshly opened lock screen
     * does not trigger another relaunch.
     */
    private List<Activity> loginActivities = new ArrayList<>();
    /**
     * Only ever set to true, once redirectToUnlock sees MainActivity on the stack; while false,
     * lock screens are opened with MainActivity.class passed as an extra argument.
     */
    private boolean mainOpened = false;


    /**
     * 解锁界面显隐超时时间
     */
    private long unlockTimeout = 3000L;

    @Override
    public void onCreate() {
        super.onCreate();

        boolean isMainProcess = isMainProcess();

        if (!isMainProcess) {
            initPlugins();
            //如果是主进程以外的其他进程，直接返回
            return;
        }

        // The meeting layer's crash handler goes first, so the app's hands each crash on to it.
        HstLoginManager.getInstance().initSdk(getApplicationContext());

        // 启动异常捕捉
        CrashHandler.getInstance().init();

        // Registration is gated on peripheralLevel, and onTerminate checks the same condition so
        // registering and unregistering stay paired.
        if (PeripheralReceiver.peripheralLevel > 0) {
            PeripheralBroadcastReceiver.callbacks.add(PeripheralReceiver.INSTANCE);

            PeripheralBroadcastReceiver.register(this);
        }

        // 配置下载任务
        OkDownload.setSingletonInstance(new OkDownload.Builder(this).connectionFactory(
                new DownloadConnection.Factory() {
                    @Override
                    public DownloadConnection create(String url) throws IOException {
                        // A new OkHttpClient is built for every download connection, with a 20 s
                        // connect timeout, a 30 s read timeout and HttpsHelper's TLS socket
                        // factory and hostname verifier, then wrapped by okdownload's OkHttp3
                        // connection factory.
                        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder()
                                .connectTimeout(20, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .sslSocketFactory(HttpsHelper.getSslSocketFactory())
                                .hostnameVerifier(HttpsHelper.getHostnameVerifier());
                        return new DownloadOkHttp3Connection.Factory().setBuilder(httpClient).create(url);
                    }
                }).build());

        // Release builds compare the lowercased signing-certificate MD5 with the jks_md5 string
        // resource and end the process on any mismatch; other builds skip the check and turn on
        // request logging.
        boolean isRelease = BuildConfig.BUILD_TYPE.equals("release");
        if (isRelease) {
            //只在release环境检测
            if (!TextUtils.equals(getString(R.string.jks_md5).toLowerCase(), AppUtil.getSignatureMd5(this).toLowerCase())) {
                System.exit(0);
            }
        } else {
            SimpleRequest.NEED_LOG = true;
        }

        MobSDK.init(this);

        // 注册内置插件的 provider
        String[] pluginNames = { "calendarcontact", "oacustomplugin", "epointworkflow" };
        // pluginNames, authorities and classNames are parallel arrays read by the same index, so
        // an entry added to one must go at the same position in the other two.
        String[] authorities = { "provider", "oacustomprovider", "provider" };
        String[] classNames = {
                "com.quaralia.app.widget.calendarcontact.ScheduleContactProvider",
                "com.quaralia.app.widget.screenshot.ScreenShotShareProvider",
                "com.quaralia.signature.plugin.DJSignatureProvider"
        };

        for (int i = 0; i < pluginNames.length; i++) {
            registerProvider(pluginNames[i], authorities[i], classNames[i]);
        }

    }

    @Override
    public void onTerminate() {
        if (PeripheralReceiver.peripheralLevel > 0) {
            PeripheralBroadcastReceiver.unregister(this);
        }
        super.onTerminate();
    }

    @Override
    public void onActivityStarted(Activity activity) {

        // Login state is read before super.onActivityStarted runs; the lock check only acts for a
        // logged-in user with fingerprint lock on or the gesture lock key cached as "1".
        Boolean isLogin = isLogin();

        super.onActivityStarted(activity);

        //解锁功能开启判断（手势、指纹使用一把锁）
        if (isLogin &&(FingerprintHelper.isFingerLockEnabled() || "1".equals(CacheStore.getValue(GesturePasswordHelper.getLockKey())))) {
            //栈内移除  避免循环
            if (loginActivities.size() > 0) {
                // A list left over from the previous start means lock screens were just
                // relaunched; returning when the started activity is itself a lock screen stops
                // that relaunch from starting yet another one.
                loginActivities.clear();

                if (activity instanceof FingerLoginActivity || activity instanceof GestureLoginActivity) {
                    return;
                }
            }
            // The entry at size - 2 sits just below the activity being started: with
            // [MainActivity, FingerLoginActivity, DetailActivity] it is FingerLoginActivity, and
            // every lock screen in the list is collected for finishing.
            List<Activity> activities = getActivityManager().getActivityList();
            Activity frontActivity = null;
            if (activities != null && activities.size() >= 2) {
                //应用退回前台时栈顶下方的Activity
                frontActivity = activities.get(activities.size() - 2);
                for (Activity activity1 : activities) {
                    if (activity1 instanceof FingerLoginActivity || activity1 instanceof  GestureLoginActivity) {
                        loginActivities.add(activity1);
                    }
                }
            }

            Boolean isGo = false;

            // With fewer than two tracked activities frontActivity stays null, so the call on it
            // throws and the catch ends the method with nothing launched.
            try {
                // A lock screen carrying a mainClassName extra is left alone; otherwise the
                // collected lock screens are finished and fresh ones are opened from the started
                // activity, both kinds if both locks are enabled.
                isGo = !frontActivity.getIntent().hasExtra("mainClassName") &&
                        ((frontActivity instanceof FingerLoginActivity) ||
                        (frontActivity instanceof GestureLoginActivity));

                if (isGo) {
                    for (Activity activityON : loginActivities){
                        activityON.finish();
                    }
                    if (FingerprintHelper.isFingerLockEnabled()) {
                        FingerLoginActivity.go(activity);
                    }
                    if ("1".equals(CacheStore.getValue(GesturePasswordHelper.getLockKey()))) {
                        GestureLoginActivity.go(activity);
                    }
                }
                return;
            } catch (Exception e) {

                return;
            }
        }
    }

    @Override
    public void onEnterForeground(Activity activity, boolean connected) {
        super.onEnterForeground(activity, connected);

        // Notifications are cleared on every return to the foreground; the unlock redirect happens
        // only when connected is false and the session is logged in.
        AppUtil.clearNotifications(activity);
        if (!connected) {
            if (UserSession.getInstance().isLogin()) {
                redirectToUnlock(activity, getLoginTime());
            }
        }
    }

    @Override
    public void onEnterBackground() {
        super.onEnterBackground();

        //app进入后台后的当前界面的判断
        try {
            // Any exception here, such as when there is no top activity, is swallowed and leaves
            // both pending flags unchanged.
            String activityName = getTopActivity().getClass().getName();
            if (TextUtils.equals(activityName, FingerLoginActivity.class.getName())) {
                //指纹界面
                fingerLoginPending = true;
            }
            if (TextUtils.equals(activityName, GestureLoginActivity.class.getName())) {
                //手势密码界面
                gesturePending = true;
            }
        } catch (Exception e) {
        }

        // 5.0 以下，在登录或修改密码界面切到后台时发出提醒通知
        if (Build.VERSION.SDK_INT < 21) {
            Activity topActivity = getTopActivity();
            // The warning is shown only when the backgrounded screen is the login or
            // change-password screen; any other top activity, or none, returns.
            if (topActivity == null || !(topActivity instanceof OA_LoginActivity || topActivity instanceof ChangePwdActivity)) {
                return;
            }
            NotificationHelper dialog = new NotificationHelper(this);
            dialog.setTitle(getString(R.string.warn_background));
            dialog.setContent(getString(R.string.warn_background));
            dialog.setIcon(AppUtil.getAppIcon(this));
            dialog.show(0, "2");
        }
    }

    @Override
    public void onLogout(Context context) {
        // The gesture state is cleared and the SSO token and push binding are cancelled before
        // super.onLogout; after it, notifications are cleared, the login screen opens, and IM,
        // MQTT and the local SSO model are shut down. Each plugin call is skipped when that plugin
        // is not enabled.
        GesturePasswordHelper.clearGestureState();

        if (UserSession.getInstance().isPluginEnabled("sso")) {
            //注销token
            Map<String, String> params = new HashMap<>();
            params.put("method", "cancelToken");
            PluginBridge.getInstance().invoke(context, "sso.provider.serverOperation", params, null);
        }

        // 通知推送解绑定
        if (UserSession.getInstance().isPluginEnabled("epointpush")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "unRegisterPush");
            params.put("issqueezed", "1");
            PluginBridge.getInstance().invoke(getApplicationContext(), "epointpush.provider.operation", params, null);
        }

        super.onLogout(context);
        AppUtil.clearNotifications(context);
        OA_LoginActivity.goCheckUpdate(context, true);

        // 聊天登出
        String provider = ImChannel.getInstance().getChannel();

        if (!TextUtils.isEmpty(provider)) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "logout");
            PluginBridge.getInstance().invoke(context, provider, "provider", "serverOperation", params, null);
        }

        //消息服务登出
        if (UserSession.getInstance().isPluginEnabled("message")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "unRegisterMqttPush");
            PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", params, null);
        }

        //销毁平台登录的参数
        if(UserSession.getInstance().isPluginEnabled("sso")){
            Map<String, String> params = new HashMap<>();
            params.put("method", "destroySsoModel");
            PluginBridge.getInstance().invoke(context, "sso.provider.localOperation", params, null);
        }
    }

    /**
     * 解锁界面跳转
     *
     * @param context
     * @param loginTime 最新登录时间
     */
    public void redirectToUnlock(final Context context, final long
            loginTime) {
        List<Activity> activityList = getActivityManager().getActivityList();
        // A lone OA_LoginActivity means the user is already at the login screen, so no lock is
        // shown.
        if (activityList.size() == 1 && activityList.get(0) instanceof OA_LoginActivity) {
            return;
        }
        // Existing lock screens are finished so that only the one opened below remains; the same
        // scan records whether MainActivity is on the stack.
        for (Activity activity1: activityList) {
            if (activity1.getClass().getName().equals(FingerLoginActivity.class.getName()) ||
                    activity1.getClass().getName().equals(GestureLoginActivity.class.getName())) {
                activity1.finish();
            }
            if (activity1.getClass().getName().equals(MainActivity.class.getName())) {
                mainOpened = true;
            }
        }
        // Fingerprint lock takes precedence: its branch always returns, so the gesture lock is
        // checked only when fingerprint lock is off.
        if (FingerprintHelper.isFingerLockEnabled()) {
            // With unlockTimeout at 3000, a login 5000 ms ago opens the lock screen at once, while
            // a login 1000 ms ago opens it only if fingerLoginPending shows a lock screen was on
            // top when the app went to the background.
            if (System.currentTimeMillis() - loginTime > unlockTimeout) {
                //指纹登录，自动登录时间过长，直接打开指纹登录
                if (mainOpened) {
                    FingerLoginActivity.go(context);
                } else {
                    FingerLoginActivity.go(context, MainActivity.class);
                }
            } else {
                if (fingerLoginPending) {
                    fingerLoginPending = false;
                    //解锁页面未打开，打开解锁页面
                    if (mainOpened) {
                        FingerLoginActivity.go(context);
                    } else {
                        FingerLoginActivity.go(context, MainActivity.class);
                    }
                }
            }
            return;
        }

        if ("1".equals(CacheStore.getValue(GesturePasswordHelper.getLockKey()))) {
            if (System.currentTimeMillis() - loginTime > unlockTimeout) {
                //手势密码登录，自动登录时间过长，直接打开手势登录
                if (mainOpened) {
                    GestureLoginActivity.go(context);
                } else {
                    GestureLoginActivity.go(context, MainActivity.class);
                }
            } else {
                if (gesturePending) {
                    gesturePending = false;
                    //解锁页面未打开，打开解锁页面
                    if (mainOpened) {
                        GestureLoginActivity.go(context);
                    } else {
                        GestureLoginActivity.go(context, MainActivity.class);
                    }
                }
            }
        }
    }


    private void initPlugins() {
        ReflectUtil.invokeMethod("com.quaralia.ccim.plugin.ApplicationLogic", "initNoticePushManage",
                new Class<?>[]{Application.class},
                new Object[]{this});
    }

    private void registerProvider(String pluginName, String authority, String className) {
        try {
            Logger2.e("registerProvider" + pluginName + " | " + authority + " | " + className);
            // Each provider is created through its no-argument constructor; any failure, such as a
            // class that cannot be found, is swallowed and that provider stays unregistered.
            PluginProvider provider = (PluginProvider) Class.forName(className).newInstance();
            PluginBridge.getInstance().registerProvider(pluginName, authority, provider);
        } catch (Exception e) {
        }
    }
}
