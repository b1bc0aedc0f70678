/*
 * Subclass of the token manager that sends login and refresh through RxSsoApi observables with
 * retry transformers instead of Retrofit calls, and adds a cached SM2 public key to encrypted
 * logins. It keeps the base class's shared state: one waiter queue and dispatcher per kind of
 * request, the in-flight flags chosen by isRequesting and setRequesting, retryCount, and relogin.
 * A login or refresh queues its callback and starts loginRequest only when no request of that kind
 * is in flight. loginRequest then saves the token and fans the result out to all queued waiters.
 * Its singleton is separate from TokenManager's and is torn down by destroySecureInstance.
 */
package com.quaralia.sso.token;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.client.BaseUrlStore;
import com.quaralia.core.rxjava.observer.CallbackObserver;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.core.util.reflect.ReflectUtil;
import com.quaralia.core.util.security.DigestUtil;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.sso.rxapi.RxSsoApi;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全增强的tokenManager，登录支持sm2加密传输
 */
public class SecureTokenManager extends TokenManager {

    private static volatile SecureTokenManager secureInstance;

    /**
     * Double-checked locking on a volatile field, so concurrent first calls create only one
     * instance.
     */
    public static SecureTokenManager getSecureInstance() {
        if (secureInstance == null) {
            synchronized (SecureTokenManager.class) {
                if (secureInstance == null) {
                    secureInstance = new SecureTokenManager();
                }
            }
        }
        return secureInstance;
    }

    /**
     * Clears the queues and dispatchers, then shuts down the single token thread; a later
     * getSecureInstance builds a new instance with a new scheduler.
     */
    public static synchronized void destroySecureInstance() {
        if (secureInstance != null) {
            secureInstance.reset();
            secureInstance.scheduler.shutdown();
            secureInstance = null;
        }
    }

    /**
     * The base constructor has already loaded the config. This one only registers the OAuth REST
     * URL, appending a trailing slash when it is absent, so .../oauth becomes .../oauth/. A null
     * URL is stored as null.
     */
    protected SecureTokenManager() {
        String baseUrl = CacheStore.getValue("oauth-rest-url");
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        BaseUrlStore.getInstance().setUrl("oauth-rest-url", baseUrl);
    }

    /**
     * 重写，增加sm2加密登录
     */
    @Override
    public void loginWithEncryption(Context context, final String loginAccount, String loginPassword, String passwordType, ResponseCallback<JsonObject> callback) {
        // Every caller is queued even while a login is running, so it receives that login's
        // result.
        if (callback != null) {
            loginWaiters.offer(callback);
        }
        // Lazy double-checked creation of the dispatcher that drains loginWaiters; the field is
        // volatile in the base class.
        if (loginCallback == null) {
            synchronized (this) {
                if (loginCallback == null) {
                    loginCallback = createDispatcher(loginWaiters);
                }
            }
        }
        synchronized (this) {
            // An in-flight login blocks a new login request; a refresh in flight does not.
            if (!isRequesting(loginCallback)) {
                // Recorded so that handleUnauthorized can fail this dispatcher with code 1001.
                pendingCallback = loginCallback;
                // 客户端如果没有传入登录账号，则将当前用户身份的账号作为参数
                String account;
                if (TextUtils.isEmpty(loginAccount)) {
                    account = UserSession.getInstance().getUserInfo().optString("loginid");
                } else {
                    account = loginAccount;
                }

                // Password types differ from the base class. Here 0 sends plain text, 1 sends
                // DigestUtil's digest, and any other value, including null, sends SM2 ciphertext.
                if (TextUtils.equals("0", passwordType)) {   //0明文传输
                    loginRequest(account, loginPassword, false, loginCallback);
                } else if (TextUtils.equals("1", passwordType)) { //1摘要传输
                    String pwdDigest = DigestUtil.digest(loginPassword);
                    loginRequest(account, pwdDigest, false, loginCallback);
                } else {    //其他加密传输
                    Map<String, String> params = new HashMap<>();
                    params.put("method", "encryptSM2");
                    params.put("plaintext", loginPassword);
                    // The cached SM2 public key is passed only when present; otherwise the
                    // operation is invoked without pubk.
                    String publicKey = CacheStore.getValue("sm2-public-key");
                    if (!TextUtils.isEmpty(publicKey)) {
                        params.put("pubk", publicKey);
                    }
                    // Encryption runs through the sm.provider.operation plugin, and the token
                    // request is started only from its onResponse.
                    PluginBridge.getInstance().invoke(context, "sm.provider.operation", params, new ResponseCallback<JsonObject>() {

                        @Override
                        public void onResponse(@Nullable JsonObject response) {
                            // Reads the ciphertext from the result member of the plugin response.
                            String pwdEncrypted = response.get("result").getAsString();
                            loginRequest(account, pwdEncrypted, false, loginCallback);
                        }

                        @Override
                        public void onFailure(int code, @Nullable String errorText, @Nullable JsonObject customObj) {
                            // Reported with code 0 through the dispatcher, so every queued login
                            // waiter is failed.
                            loginCallback.onFailure(0, "密码加密失败", null);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void refreshToken(boolean relogin, ResponseCallback<JsonObject> callback) {
        // Queued before the in-flight check, so callers arriving during a refresh share its
        // result.
        if (callback != null) {
            refreshWaiters.offer(callback);
        }
        if (refreshCallback == null) {
            synchronized (this) {
                if (refreshCallback == null) {
                    refreshCallback = createDispatcher(refreshWaiters);
                }
            }
        }
        synchronized (this) {
            if (!isRequesting(refreshCallback)) {
                // Stored in the field that loginRequest's 401 branch reads; a later refresh
                // overwrites it.
                pendingCallback = refreshCallback;
                this.relogin = relogin;
                // Empty account and password with autoRetry true: only this path enables the 401
                // relogin and retry branches in loginRequest.
                loginRequest("", "", true, refreshCallback);
            }
        }
    }

    /**
     * 从服务端获取token
     * 重写
     *
     * @param callback
     */
    @Override
    public void fetchToken(final ResponseCallback<JsonObject> callback) {
        // Trusted-token fetch with the default retry transformer; CallbackObserver relays the
        // outcome to the callback.
        RxSsoApi.getTrustedToken().compose(RetryTransformers.<JsonObject>defaultTransformer()).subscribe(new CallbackObserver<JsonObject>(callback));
    }

    @Override
    public void fetchUserInfo(final ResponseCallback<JsonObject> callback) {
        // User-info request built from the current config, passing false to transformerWithRetry.
        RxSsoApi.getUserInfo(config).compose(RetryTransformers.<JsonObject>transformerWithRetry(false)).subscribe(new CallbackObserver<JsonObject>(callback));
    }

    /**
     * 重写，定义获取token过程
     *
     * @param un
     * @param pwd
     * @param autoRetry
     * @param callback
     */
    protected void loginRequest(String un, String pwd, final boolean autoRetry, final ResponseCallback<JsonObject> callback) {
        // Marks the matching in-flight flag before subscribing. Each outcome below clears it
        // first, so a retry or the next caller can start a request.
        setRequesting(callback, true);
        RxSsoApi.getToken(config, un, pwd, extraParams).compose(RetryTransformers.<JsonObject>defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {

            @Override
            protected void onSuccess(JsonObject customObj) {
                onResult(customObj);
            }

            @Override
            protected void onError(int code, String errorText, JsonObject customObj) {
                // Cleared before any retry, since refreshToken only sends when isRequesting is
                // false.
                setRequesting(callback, false);
                // On a 401 during a refresh with relogin, the dialog is shown and the failure is
                // reported to the queued waiters.
                if (401 == code && relogin && autoRetry) {
                    // 401，显示重新登录对话框
                    showRelogin();
                    if (callback != null) {
                        callback.onFailure(code, errorText, null);
                    }
                } else {
                    if (autoRetry) {
                        // Retry budget: starting from retryCount 3, a failing refresh is retried
                        // three times (3→2→1→0), and the fourth failure resets the count to 3 and
                        // reports. With no network (type -1), failures are reported at once.
                        if (retryCount < 1 || ScreenUtils.getNetworkType(AppContext.getInstance()) == -1) {
                            retryCount = 3;
                        } else {
                            retryCount--;
                            // Retries by re-entering refreshToken with the same dispatcher, which
                            // queues it and starts a new request because the flag was just
                            // cleared.
                            refreshToken(relogin, callback);
                            return;
                        }
                    }
                    if (callback != null) {
                        // Errors other than the 401 relogin case are reported with code 0 and the
                        // error text.
                        callback.onFailure(0, errorText, null);
                    }
                }
            }

            protected void onResult(JsonObject customObj) {
                // The flag is cleared before saving, so a waiter notified below can start a new
                // request.
                setRequesting(callback, false);
                // If saveToken throws, the failure is reported to the callback.
                try {
                    saveToken(customObj);
                    // Success restores the full retry budget of 3.
                    retryCount = 3;
                    if (callback != null) {
                        callback.onResponse(customObj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(0, e.getMessage(), null);
                    }
                }
            }
        });
    }

    /**
     * 显示重新登录对话框
     */
    protected synchronized void showRelogin() {
        // Synchronized on this manager, so concurrent 401 handling shows the dialog one caller at
        // a time.
        showReloginDialog();
    }

    /**
     * 判断当前版本是否支持加密传输
     *
     * @return
     */
    private static boolean isSm2Supported() {
        String versionName = ReflectUtil.getField("com.quaralia.core.BuildConfig", "VERSION_NAME").toString();
        if (versionName.compareTo("7.3.8") >= 0) {
            return UserSession.getInstance().getSecurityParam().isSecurityEnable();
        } else {
            return false;
        }
    }

}
