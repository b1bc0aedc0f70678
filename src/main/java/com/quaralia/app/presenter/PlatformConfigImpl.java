/*
 * Loads and caches the platform application configuration. The constructor takes a snapshot of
 * platform URL, app key, platform type and security type from UserSession, and of the init jump
 * URL and first-run flag from CacheStore. The getters return these fields under account-style
 * names. loadAccount fetches app params and calls saveAccount, which compares the snapshot with
 * the session and wipes tables and session data when either value changed. It then writes each
 * commonparams entry to CacheStore and prunes stale keys using the key list kept under
 * "Platform_Keys", before refreshing the snapshot and mirroring it into the cache. Other methods
 * fetch the gesture-password setting when logged in, check the mobile version, and upload cached
 * crash logs after SM2 encryption through a plugin.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.db.DatabaseHelper;
import com.quaralia.app.api.AppRequests;
import com.quaralia.app.api.UserRequests;
import com.quaralia.app.contract.AccountContract;
import com.quaralia.app.oa.todo.AppConstants;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 平台应用信息初始化实现类
 *
 */
public class PlatformConfigImpl implements AccountContract.AccountModel {

    /**
     * Cache key that holds the semicolon-joined list of commonparams keys written by the last
     * successful load; it is used to find keys that have since disappeared.
     */
    private static String platformKeysKey = "Platform_Keys";
    /**
     * The first four are filled by loadPlatformSettings from the session; initJumpUrl is filled by
     * removeAccount from the cache.
     */
    private String platformUrl, appKey, platformType, securityType, initJumpUrl;
    /**
     * True when the cached "key_isFirst" value is empty.
     */
    private boolean firstRun;

    /**
     * Both snapshots are taken here, so the getters return values even before loadAccount runs.
     */
    public PlatformConfigImpl(ActivityControl activityControl) {
        loadPlatformSettings();
        removeAccount();
    }

    /**
     * The getters expose the snapshot fields: name is platform URL, id is app key, token is
     * platform type, refresh token is security type, and account type is the init jump URL.
     */
    @Override
    public String getAccountName() {
        return platformUrl;
    }

    @Override
    public String getAccountId() {
        return appKey;
    }

    @Override
    public String getToken() {
        return platformType;
    }

    @Override
    public String getRefreshToken() {
        return securityType;
    }

    @Override
    public boolean isActive() {
        // Unlike the other getters, this one reads the live session state rather than a stored
        // field.
        return UserSession.getInstance().isLogin();
    }

    @Override
    public boolean isExpired() {
        // Reports the first-run flag captured by removeAccount, not any time-based expiry.
        return firstRun;
    }

    @Override
    public String getAccountType() {
        return initJumpUrl;
    }

    @Override
    public void loadAccount(final Context context, final ResponseCallback callback) {
        Observable accountObservable = AppRequests.getAppParams();
        // A null observable is reported as failure -1 with no message, and the early return avoids
        // subscribing.
        if (accountObservable == null) {
            callback.onFailure(-1, null, null);
            return;
        }
        accountObservable
                .compose(RetryTransformers.defaultTransformer())
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResult((JsonObject) data);
                    }

                    @Override
                    protected void onError(int code, String desc, JsonObject result) {
                        callback.onFailure(code, desc, result);
                    }

                    protected void handleResult(JsonObject result) {

                        if (result != null) {
                            // saveAccount runs before any new parameters are cached, so a changed
                            // platform wipes old tables and session data before the new values
                            // land.
                            saveAccount();
                            if (result.has("commonparams")) {
                                Set<Map.Entry<String, JsonElement>> mapSet = result.get("commonparams").getAsJsonObject()
                                        .entrySet();
                                // Each key is followed by ';', e.g. keys a and b build "a;b;".
                                String keys = "";
                                for (Map.Entry<String, JsonElement> entry : mapSet) {
                                    String key = entry.getKey();
                                    // getAsString is called on every value, so each commonparams
                                    // entry is expected to be a JSON primitive.
                                    String value = entry.getValue().getAsString();
                                    if (TextUtils.equals(key, "app-init-jump-url")) {
                                        if (!TextUtils.isEmpty(value)) {
                                            // A non-empty app-init-jump-url switches the database
                                            // helper to the shared database.
                                            DatabaseHelper.useSharedDb();
                                        }
                                    }
                                    CacheStore.put(key, value);
                                    keys += key + ";";
                                }
                                String oldKeys = CacheStore.getValue(platformKeysKey);
                                // split drops the trailing empty piece, so "a;b;" gives [a, b],
                                // and an old list "a;b;c;" against it removes only c before the
                                // new list is stored.
                                List<String> keyList = Arrays.asList(keys.split(";"));
                                // 手动删除不需要的配置数据
                                if (!TextUtils.equals(oldKeys, keys)) {
                                    String[] keyArray = oldKeys.split(";");
                                    for (int i = 0; i < keyArray.length; i++) {
                                        // 如果旧配置在新配置keyList中不存在，则remove
                                        if (!keyList.contains(keyArray[i])) {
                                            CacheStore.remove(keyArray[i]);
                                        }
                                    }
                                    CacheStore.put(platformKeysKey, keys);
                                }

                                CacheStore.put(AppConstants.LAST_APP_CONFIG_KEY,
                                        String.format("",
                                                System.currentTimeMillis() / 1000L));

                                UserSession.getInstance().resetLocalState();
                            }

                            if (result.has("entermenuparams")) {
                                // Stored as JSON text via toString, not as a parsed value.
                                CacheStore.put("entermenuparams", result.get("entermenuparams").toString());
                            }
                            // The four settings are re-read from the session and mirrored into the
                            // cache under fixed keys; the app key is also stored as
                            // "oauth-client-id".
                            loadPlatformSettings();
                            CacheStore.put("key_PlatformURL", platformUrl);
                            CacheStore.put("key_AppKey", appKey);
                            CacheStore.put("key_PlatformType", platformType);
                            CacheStore.put("key_SecurityType", securityType);
                            CacheStore.put("oauth-client-id", appKey);

                            // Refreshes the jump URL and first-run flag, because the commonparams
                            // loop may just have written app-init-jump-url.
                            removeAccount();
                            callback.onResponse(null);
                        }
                    }
                });
    }

    /**
     * Only the four session-backed fields are read here; initJumpUrl and firstRun are left
     * unchanged.
     */
    private void loadPlatformSettings() {
        // 读取 平台配置信息
        platformUrl = UserSession.getInstance().getPlatformUrl();
        appKey = UserSession.getInstance().getAppGuid();
        platformType = UserSession.getInstance().getPlatform();
        securityType = UserSession.getInstance().getSecurityType();
    }

    @Override
    public void saveAccount() {
        // A wipe happens only when a stored field is non-empty and differs from the session's
        // value, e.g. field "A" and session "B". An empty field never triggers it, so a first load
        // with no earlier snapshot keeps existing data.
        if ((!TextUtils.isEmpty(platformUrl) && !platformUrl.equals(UserSession.getInstance().getPlatformUrl())) ||
                (!TextUtils.isEmpty(appKey) && !appKey.equals(UserSession.getInstance().getAppGuid()))) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            // DatabaseHelper.getInstance may return null here, and tables are reset only when an
            // instance exists.
            if (null != databaseHelper) {
                databaseHelper.resetTables();
            }

            // Clears app settings, user data, login id, session token and login flag, then
            // re-reads the cache-backed fields.
            UserSession.getInstance().clearAppSettings();
            UserSession.getInstance().clearUserData();
            UserSession.getInstance().setLoginId(null);
            UserSession.getInstance().setSessionToken("");
            UserSession.getInstance().setLogin(false);
            removeAccount();
        }
    }

    @Override
    public void requestAccount(final ResponseCallback<Void> callback) {
        // The server is asked only when logged in; otherwise the caller gets an immediate success.
        // This request uses transformerWithRetry(false) instead of the default transformer.
        if (isActive()) {
            UserRequests.enableGesturePassword()
                    .compose(RetryTransformers.transformerWithRetry(false))
                    .subscribe(new SimpleObserver<Object>() {
                        @Override
                        protected void onSuccess(@Nullable Object data) {
                            handleResult((JsonObject) data);
                        }

                        @Override
                        protected void onError(int code, String desc, JsonObject result) {
                            callback.onFailure(code, desc, result);
                        }

                        protected void handleResult(@Nullable JsonObject result) {
                            if (result == null) {
                                onError(-1, AppContext.getInstance().getString(R.string.status_data_error), result);
                            } else {
                                GesturePasswordHelper.saveGesturePassword(
                                        result.get("enablegesturepassword").getAsBoolean() ? "" : "");
                                callback.onResponse(null);
                            }
                        }
                    });
        } else {
            callback.onResponse(null);
        }
    }

    @Override
    public void refreshAccount(@Nullable final ResponseCallback callback) {
        // The resource id is looked up by name. A result of 0 yields an empty version string, and
        // the callback is answered without any request.
        int intValue = ResManager.getStringInt("mobile_version_support");

        String appVersion = intValue == 0 ? "" : AppContext.getInstance().getString(intValue);
        if (TextUtils.isEmpty(appVersion)) {
            if (null != callback) {
                callback.onResponse(null);
            }
        } else {
            AppRequests.checkMobileVersion(appVersion)
                    .compose(RetryTransformers.defaultTransformer())
                    .subscribe(new SimpleObserver<Object>() {
                        @Override
                        protected void onSuccess(@Nullable Object data) {
                            handleResult((JsonObject) data);
                        }

                        @Override
                        protected void onError(int code, String desc, JsonObject result) {
                            if (null != callback) {
                                // The server payload is dropped on failure, so only code and
                                // description reach the caller.
                                callback.onFailure(code, desc, null);
                            }
                        }

                        protected void handleResult(@Nullable JsonObject result) {
                            // The response content is not inspected; success only signals that the
                            // check finished.
                            if (null != callback) {
                                callback.onResponse(null);
                            }
                        }
                    });
        }
    }

    @Override
    public void clearAccount(Context context) {
        // Logs are handled in list order. The first entry with an empty time or log ends the whole
        // loop through return, so later entries wait for another call.
        List<Map<String, String>> logList = CacheStore.getLogs();
        for (int i = 0; i < logList.size(); i++) {
            final Map<String, String> tempLog = logList.get(i);
            if (TextUtils.isEmpty(tempLog.get("time")) || TextUtils.isEmpty(tempLog.get("log"))) {
                return;
            }

            // SM2 加密日志内容
            Map<String, String> params = new HashMap<>();
            params.put("method", "encryptSM2");
            params.put("plaintext", tempLog.get("log"));
            // Each log is encrypted through the plugin asynchronously; plugin failures are
            // ignored, so the log stays cached.
            PluginBridge.getInstance().invoke(context, "sm.provider.operation", params, new ResponseCallback() {
                @Override
                public void onResponse(Object obj) {
                    handleResult((JsonObject) obj);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {

                }

                public void handleResult(JsonObject jsonObject) {
                    String result = jsonObject.get("result").getAsString();
                    // The plaintext in the map is replaced with the ciphertext before the map is
                    // uploaded.
                    tempLog.put("log", result);

                    AppRequests.uploadCrashLog(tempLog)
                            .compose(RetryTransformers.defaultTransformer())
                            .subscribe(new SimpleObserver<Object>() {
                                @Override
                                protected void onSuccess(Object data) {
                                    // This resolves to the observer's own
                                    // handleResult(JsonObject), not the enclosing callback's
                                    // method of the same name.
                                    handleResult((JsonObject) data);
                                }

                                @Override
                                protected void onError(int code, String desc, JsonObject result) {
                                    // On failure the Crash directory is still deleted, but the
                                    // cached log entry is kept.
                                    FileUtil.deleteFile(new File(PathUtil.getStoragePath() + "Crash/"));
                                }

                                protected void handleResult(JsonObject result) {
                                    // On success the cached entry is removed by its time value and
                                    // the Crash directory is deleted.
                                    CacheStore.removeLog(tempLog.get("time"));
                                    FileUtil.deleteFile(new File(PathUtil.getStoragePath() + "Crash/"));
                                }
                            });
                }
            });

        }
    }

    @Override
    public void removeAccount() {
        // Despite its name, this method only refreshes initJumpUrl and firstRun from the cache and
        // writes nothing.
        initJumpUrl = CacheStore.getValue("app-init-jump-url");
        firstRun = TextUtils.isEmpty(CacheStore.getValue("key_isFirst"));
    }
}
