/*
 * Handles the login-side configuration steps for a user. Most requests go through PluginBridge to
 * a plugin (sso, contact, the IM channel provider, message); the rest subscribe to Rx request
 * observables. Every result comes back through a ResponseCallback. When the needed plugin is
 * disabled or no IM channel applies, the method answers onResponse(null) instead of failing, so
 * the login flow can go on without that step. The loginId field is read from the session once, at
 * construction, and clearConfig resets it. The provider field is overwritten on every
 * requestConfigByKey call.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.db.DatabaseHelper;
import com.quaralia.app.api.AppRequests;
import com.quaralia.app.api.UserRequests;
import com.quaralia.app.contract.ConfigContract;
import com.quaralia.app.oa.api.OaRequests;
import com.quaralia.app.util.ImChannel;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆初始化实现类
 *
 */
public class LoginImpl implements ConfigContract.ConfigModel {

    /**
     * Read once in the constructor from the session user info; it is not re-read later, and
     * clearConfig only sets it to "".
     */
    private String loginId;
    /**
     * Holds the IM channel name taken from ImChannel on the most recent requestConfigByKey call.
     */
    private String provider;

    public LoginImpl() {
        loginId = UserSession.getInstance().getUserInfo().optString("loginid");
    }

    @Override
    public String getConfigName() {
        return loginId;
    }

    @Override
    public void clearConfig() {
        // The session login id and user data are cleared first, then the local copy, so
        // getConfigName returns "" afterwards.
        UserSession.getInstance().setLoginId(null);
        UserSession.getInstance().clearUserData();
        loginId = "";
    }

    @Override
    public void requestConfigSave(Context context, String userId, String pwd, Map<String, String> focus, final ResponseCallback<JsonObject> callback) {
        // If this plugin check fails, the callback gets onResponse(null) rather than onFailure, so
        // the caller goes on as if no token step were needed.
        if (UserSession.getInstance().isPluginEnabled("")) {
            Map<String, String> params = new HashMap<>();
            // The focus entries are copied first, so the loginid, password, encrypttype and method
            // values written below replace any entries with the same keys from focus.
            if (null != focus) {
                params.putAll(focus);
            }
            params.put("loginid", userId);
            params.put("password", pwd);
            params.put("encrypttype", context.getResources().getString(R.string.encrypttype));
            params.put("method", "getToken");
            PluginBridge.getInstance().invoke(context, "sso.provider.serverOperation", params, callback);
        } else {
            // The callback may be null in this branch, so it is checked before use.
            if (callback != null) {
                callback.onResponse(null);
            }
        }

    }

    @Override
    public void requestConfig(Context context, final ResponseCallback<JsonObject> callback) {
        // User info is fetched only when the contact plugin is enabled; otherwise the caller gets
        // an empty success.
        if (UserSession.getInstance().isPluginEnabled("contact")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "getUserInfo");
            PluginBridge.getInstance().invoke(context, "contact.provider.serverOperation", params, callback);
        } else {
            if (callback != null) {
                callback.onResponse(null);
            }
        }

    }

    @Override
    public void requestConfigAll(final ResponseCallback<JsonObject> callback) {
        // Fetches the gesture-password setting with the default retry transformer; the payload
        // goes to handleResult.
        UserRequests.enableGesturePassword()
                .compose(RetryTransformers.defaultTransformer())
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    protected void onSuccess(@Nullable Object data) {
                        handleResult((JsonObject) data);
                    }

                    @Override
                    protected void onError(int code, String desc, JsonObject result) {
                        if (callback != null) {
                            callback.onFailure(code, desc, result);
                        }
                    }

                    protected void handleResult(@Nullable JsonObject result) {
                        // A null payload becomes a failure with code -1 and the localized
                        // data-error text, sent through the same onError path.
                        if (result == null) {
                            onError(-1, AppContext.getInstance().getString(R.string.status_data_error), result);
                        } else {
                            // The response is expected to carry a boolean enablegesturepassword;
                            // after saving, the callback gets onResponse(null) with no data.
                            GesturePasswordHelper.saveGesturePassword(
                                    result.get("enablegesturepassword").getAsBoolean() ? "" : "");
                            if (callback != null) {
                                callback.onResponse(null);
                            }
                        }
                    }
                });
    }

    @Override
    public void requestConfigByKey(Context context, String key, String value, final ResponseCallback<JsonObject> callback) {
        // The channel is re-read on every call. A null channel or "fastmsg" skips the plugin login
        // and answers onResponse(null).
        provider = ImChannel.getInstance().getChannel();
        if (provider == null || TextUtils.equals(provider, "fastmsg")) {
            if (callback != null) {
                callback.onResponse(null);
            }
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("method", "login");
            params.put("loginid", key);
            params.put("password", value);
            // Uses the five-argument invoke, with the channel name as the plugin and
            // "provider"/"serverOperation" as the target.
            PluginBridge.getInstance().invoke(context, provider, "provider", "serverOperation", params, callback);
        }

    }

    @Override
    public void requestConfigUpdate(Context context, String key, String value, String url, final ResponseCallback callback) {
        AppRequests.checkUser(url).compose(RetryTransformers.defaultTransformer()).subscribe(new SimpleObserver<Object>() {

            @Override
            protected void onSuccess(Object data) {
                handleResult((JsonObject) data);
            }

            @Override
            protected void onError(int code, String desc, JsonObject result) {
                if (callback != null) {
                    // The failure is passed on without the server payload; data is always null
                    // here.
                    callback.onFailure(code, desc, null);
                }
            }

            protected void handleResult(JsonObject result) {
                // Nothing is read or stored when the callback is null, so the platform version is
                // recorded only when a callback was given.
                if (callback != null) {
                    int errCode = result.get("code").getAsInt();
                    String errDesc = result.get("desc").getAsString();
                    // The version falls back to "0" when the key is absent or holds an object or
                    // array, e.g. {"version":{}} gives "0".
                    String platformVer = "0";
                    if (result.has("version")) {
                        if (result.get("version") instanceof JsonPrimitive) {
                            platformVer = result.get("version").getAsString();
                        }
                    }
                    UserSession.getInstance().setPlatformVersion(platformVer);
                    CacheStore.put("key_PlatformVersion", platformVer);
                    // Only codes 1001, 1002, 1003 and 1009 count as failure, and they carry the
                    // full result. Any other code goes to onResponse, e.g. 1004 is reported as a
                    // success.
                    if (errCode == 1001 || errCode == 1002 || errCode == 1003 || errCode == 1009) {
                        callback.onFailure(errCode, errDesc, result);
                    } else {
                        callback.onResponse(result);
                    }
                }
            }
        });
    }

    @Override
    public void syncConfig() {
        // The local database helper is released before the message plugin is asked to disconnect
        // its own database; no callback is passed, so the outcome is not reported.
        DatabaseHelper.release();
        if (UserSession.getInstance().isPluginEnabled("message")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "disconnectDb");
            PluginBridge.getInstance().invoke(AppContext.getInstance(), "message.provider.localOperation", params, null);
        }
    }

    @Override
    public void requestConfigDelete(Context context, final ResponseCallback callback) {
        // The callback is used without a null check in both branches, so callers must pass one.
        OaRequests.getVersion(context).compose(RetryTransformers.defaultTransformer()).subscribe(new SimpleObserver<Object>() {
            @Override
            protected void onError(int code, String desc, JsonObject result) {
                callback.onFailure(code, desc, result);
            }

            @Override
            protected void onSuccess(@Nullable Object data) {
                callback.onResponse(data);
            }
        });
    }
}
