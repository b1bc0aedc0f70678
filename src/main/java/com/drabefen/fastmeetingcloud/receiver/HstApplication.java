package com.drabefen.fastmeetingcloud.receiver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drabefen.http.ConfigHttpApi;
import com.drabefen.http.base.HttpBase;
import com.drabefen.log.FileSink;
import com.drabefen.log.Logger2;
import com.drabefen.manager.application.BaseApplication;
import com.drabefen.manager.config.ServerConfig;
import com.drabefen.manager.crash.CrashHandler2;
import com.drabefen.manager.crash.CrashUploadParam;
import com.drabefen.manager.model.configCenter.ConfigModel;
import com.drabefen.manager.model.configCenter.ConfigQuery;
import com.drabefen.manager.model.login.LoginInfoBuilder;
import com.drabefen.manager.task.TaskManager;
import com.drabefen.manager.task.TaskNode;
import com.drabefen.manager.util.AppState;
import com.drabefen.nativeapi.interfaces.MeetingCore;

import java.io.File;

/**
 * The meeting layer's application, laid over the host app's context: HstLoginManager.initSdk
 * starts it from the host's start. It runs BaseApplication's SDK start (core, login server,
 * crash capture and the upload of the last crash), writes the app log into the log folder that a
 * crash report takes along, and asks the config centre for the service addresses and features.
 */
public class HstApplication extends BaseApplication {

    private static final String TAG = "HstApplication";

    private static final String PRODUCT_NAME = "fastmeetingcloud";

    /** Asset with the crash upload settings, read when the settings below give no FTP server. */
    private static final String CRASH_CONFIG_ASSET = "crash_config.xml";

    /** Settings of the crash upload, one key per CrashUploadParam field. */
    public static final String CRASH_UPLOAD_PREFS = "hst_crash_upload";

    /** The config query's type for the net features. */
    private static final int NET_FEATURES_QUERY = 1;

    private static FileSink logSink;

    public void start(Context host) {
        attachBaseContext(host.getApplicationContext());
        setContext(this);
        AppState.init((Application) host.getApplicationContext());
        if (logSink == null) {
            logSink = new FileSink(new File(CrashHandler2.platformLogDir));
            Logger2.addSink(logSink);
        }
        initConfig(PRODUCT_NAME, MeetingCore.MeetingCorePlatform.ANDROID_PHONE);
        initCrashHandler(false, true, CRASH_CONFIG_ASSET, loadCrashUploadParam());
        requestConfigCenter();
    }

    private CrashUploadParam loadCrashUploadParam() {
        SharedPreferences prefs = getSharedPreferences(CRASH_UPLOAD_PREFS, Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(prefs.getString("ftpServer", null))) {
            return null;
        }
        CrashUploadParam param = new CrashUploadParam();
        param.ftpServer = prefs.getString("ftpServer", null);
        param.ftpUserName = prefs.getString("ftpUserName", null);
        param.ftpUserPwd = prefs.getString("ftpUserPwd", null);
        param.ftpCrashDir = prefs.getString("ftpCrashDir", "/");
        param.ftpReportName = prefs.getString("ftpReportName", "crashinfo.xml");
        param.appKey = prefs.getString("appKey", "");
        param.analysisBaseUrl = prefs.getString("analysisBaseUrl", "");
        param.userId = prefs.getString("userId", "0");
        param.roomId = prefs.getString("roomId", "0");
        param.companyId = prefs.getString("companyId", "0");
        return param;
    }

    /**
     * Asks the config centres of the setting CONFIG_CENTER_ADDRESS, in turn, for the service
     * addresses; the one that answered is then asked for the net and local features and the
     * latest version.
     */
    private void requestConfigCenter() {
        String centres = ServerConfig.getAddress(ServerConfig.CONFIG_CENTER_ADDRESS);
        if (TextUtils.isEmpty(centres)) {
            return;
        }
        final String[] addresses = centres.split(";");
        // The config centre that answered; the net features replace all features, so the local
        // ones are asked for after them.
        final String[] answered = new String[1];
        TaskManager tasks = new TaskManager();
        tasks.addNodeAfter("serverAddress", new TaskNode() {
            @Override
            protected boolean execute(Object... args) {
                ConfigModel.getInstance().requestServerAddress(addresses, this);
                return true;
            }
        }, TaskManager.BEGIN_TASK);
        tasks.addNodeAfter("netFeatures", new TaskNode(false, true) {
            @Override
            protected boolean execute(Object... args) {
                answered[0] = (String) args[0];
                ConfigModel.getInstance().requestEntranceConfig(this, new ConfigQuery(NET_FEATURES_QUERY), answered[0]);
                return true;
            }
        }, "serverAddress");
        tasks.addNodeAfter("localFeatures", new TaskNode(false, false) {
            @Override
            protected boolean execute(Object... args) {
                ConfigModel.getInstance().requestConfig(answered[0]);
                return true;
            }
        }, "netFeatures");
        tasks.addNodeAfter("checkUpdate", new TaskNode() {
            @Override
            protected boolean execute(Object... args) {
                final TaskNode node = this;
                new ConfigHttpApi().checkUpdate(new HttpBase.ResponseCallback() {
                    @Override
                    public void onSuccess(String tag, String body) {
                        node.sendResult(true, body);
                    }

                    @Override
                    public void onFailure(String tag, int errorCode, String msg) {
                        node.sendResult(false, errorCode + " " + msg);
                    }
                }, LoginInfoBuilder.getInstance().buildLoginInfo(null), (String) args[0]);
                return true;
            }
        }, "serverAddress");
        tasks.setListener(new TaskManager.TaskListener() {
            @Override
            public void onNodeEvent(String taskName, TaskNode node, String message, Object... args) {
            }

            @Override
            public void onEvent(String taskName, TaskNode node, String message, Object... args) {
                Logger2.info(TAG, "config centre " + taskName + " done " + message);
            }

            @Override
            public void onState(String taskName, TaskNode node, String message) {
                Logger2.warn(TAG, "config centre " + taskName + " failed " + message);
            }
        });
    }
}
