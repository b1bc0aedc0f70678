/*
 * Obtains, refreshes, stores and hands out the OAuth token. Login and refresh each queue their
 * caller and send at most one request of that kind at a time. Two in-flight flags track this, and
 * isRequesting and setRequesting choose between them by comparing the callback with loginCallback.
 * executeCall sends the request, saveToken stores the token with a precomputed expiry in
 * UserSession and CacheStore, and a dispatcher from createDispatcher passes the one result to
 * every queued waiter. getLatestToken loads the token on one dedicated thread; when the token has
 * expired, it waits up to 20 seconds for a refresh before answering on the main thread.
 */
package com.quaralia.sso.token;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.core.util.security.DigestUtil;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.sso.R;
import com.quaralia.sso.api.SsoApi;
import com.quaralia.sso.bean.SsoConfigBean;
import com.quaralia.sso.bean.TokenBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * tokenManager，失败重试、多请求队列排列
 */
public class TokenManager {

    /**
     * Intent extra set on the current activity while its relogin dialog is up, so
     * showReloginDialog does not stack a second dialog.
     */
    public static final String reloginExtraKey = "Token401-showRelogin";
    private static volatile TokenManager instance;
    protected Gson gson = new Gson();
    //刷新token，最新的Token
    protected TokenBean token;
    /**
     * Millisecond time of the last saved token, kept as a string and restored from cache at
     * construction.
     */
    protected String lastTokenTime = CacheStore.getValue("key_userGetTokenTime");
    //当前正在执行的请求，用于判断是否正在刷新token，防止多次发起token刷新请求
    protected volatile boolean requesting = false;
    //当前是否正在执行登录请求
    protected volatile boolean loginRequesting = false;
    //刷新token失败时重试的次数
    protected volatile int retryCount = 3;
    //刷新token时遇到登录失效是否重新登录
    protected volatile boolean relogin = false;
    //刷新token队列管理
    protected LinkedBlockingQueue<ResponseCallback<JsonObject>> refreshWaiters = new LinkedBlockingQueue<>();
    /**
     * Login waiters are separate from refresh waiters and have their own in-flight flag, so a login
     * started during a refresh is still sent.
     */
    protected LinkedBlockingQueue<ResponseCallback<JsonObject>> loginWaiters = new LinkedBlockingQueue<>();
    //刷新token回调
    protected volatile ResponseCallback<JsonObject> refreshCallback;
    //登录回调
    protected volatile ResponseCallback<JsonObject> loginCallback;
    //最近发起的请求的回调
    protected ResponseCallback<JsonObject> pendingCallback;
    /**
     * Subscription of the latest getLatestToken call; each call overwrites it, and reset disposes
     * only that one.
     */
    private Disposable disposable;
    //获取token时使用的线程池
    protected Scheduler scheduler = io.reactivex.plugins.RxJavaPlugins.createSingleScheduler(new ThreadFactory() {

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Thread of the single-thread scheduler used by getLatestToken, so loadToken and any
            // blocking refresh wait run one at a time, off the main thread.
            Thread t = new Thread(r);
            t.setName("App-Thread-sso-getLatestToken");
            t.setPriority(Thread.MAX_PRIORITY);
            return t;
        }
    });
    //单点登录配置
    protected SsoConfigBean config;
    //单点登录额外参数
    protected Map<String, String> extraParams;

    /**
     * Double-checked locking on the volatile instance field.
     */
    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * reset clears queued waiters and dispatchers before the scheduler thread is shut down; the
     * next getInstance builds a fresh manager.
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.reset();
            instance.scheduler.shutdown();
            instance = null;
        }
    }

    /**
     * Dispatchers are nulled so the next login or refresh creates new ones over the cleared
     * queues; the in-flight flags and retryCount are left as they are.
     */
    protected void reset() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        refreshWaiters.clear();
        loginWaiters.clear();
        refreshCallback = null;
        loginCallback = null;
    }

    /**
     * Builds the default SSO config from cached OAuth values and restores a saved token, so a
     * restart keeps the session.
     */
    protected TokenManager() {
        //初始化默认单点配置信息，如果有自定义的，请设置
        SsoConfigBean config = new SsoConfigBean();
        config.oauthresturl = CacheStore.getValue("oauth-rest-url");
        config.oauthclientid = CacheStore.getValue("oauth-client-id");
        config.oauthclientsecret = CacheStore.getValue("oauth-client-secret");
        config.oauthscope = CacheStore.getValue("oauth-client-scope");
        setConfig(config);

        // The cached token JSON, as written by saveToken, already includes expires_since1970, so
        // isTokenExpired works on the restored bean. Text that is not valid JSON is caught and
        // leaves token null.
        String tokenStr = CacheStore.getValue("key_userToken");
        if (!TextUtils.isEmpty(tokenStr)) {
            try {
                UserSession.getInstance().setToken(new JSONObject(tokenStr));
                this.token = gson.fromJson(tokenStr, TokenBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置单点登录配置
     *
     * @param ssoConfigBean
     */
    public void setConfig(SsoConfigBean ssoConfigBean) {
        // Only requests built after this call use the new config.
        this.config = ssoConfigBean;
    }

    /**
     * 获取当前单点配置
     *
     * @return
     */
    public SsoConfigBean getConfig() {
        return this.config;
    }

    /**
     * 设置扩展参数
     *
     * @param extraParams
     */
    public void setExtraParams(Map<String, String> extraParams) {
        // Sent with every token request built after this call; the field stays null until set.
        this.extraParams = extraParams;
    }

    /**
     * 根据用户名密码获取token
     *
     * @param context
     * @param loginAccount  登录账号，为空时使用当前用户的账号
     * @param loginPassword 密码
     * @param passwordType  密码传输方式，0明文传输，2加密传输，其他摘要传输
     * @param callback      回调
     */
    public void loginWithEncryption(Context context, final String loginAccount, String loginPassword, String passwordType, ResponseCallback<JsonObject> callback) {
        // Queued first, so callers arriving during an in-flight login are answered by that login's
        // result.
        if (callback != null) {
            loginWaiters.offer(callback);
        }
        // Lazy double-checked creation of the dispatcher that drains loginWaiters.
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
                // handleUnauthorized fails whichever dispatcher was started last, so it is
                // recorded here.
                pendingCallback = loginCallback;
                // 客户端如果没有传入登录账号，则将当前用户身份的账号作为参数
                String account;
                if (TextUtils.isEmpty(loginAccount)) {
                    account = UserSession.getInstance().getUserInfo().optString("loginid");
                } else {
                    account = loginAccount;
                }
                // Here 0 sends plain text, 2 sends SM2 ciphertext from the sm.provider.operation
                // plugin, and any other value, including null, sends DigestUtil's digest.
                if (TextUtils.equals("0", passwordType)) {
                    //0明文传输
                    Call<ResponseBody> call = SsoApi.getToken(config, account, loginPassword, extraParams);
                    executeCall(call, false, loginCallback);
                } else if (TextUtils.equals("2", passwordType)) {
                    //2加密传输
                    Map<String, String> params = new HashMap<>();
                    params.put("method", "encryptSM2");
                    params.put("plaintext", loginPassword);
                    // Unlike the secure subclass, no pubk parameter is passed to the plugin.
                    PluginBridge.getInstance().invoke(context, "sm.provider.operation", params, new ResponseCallback<JsonObject>() {

                        @Override
                        public void onResponse(@Nullable JsonObject response) {
                            // The token request is built only once the ciphertext arrives in the
                            // result member.
                            String pwdEncrypted = response.get("result").getAsString();
                            Call<ResponseBody> call = SsoApi.getToken(config, account, pwdEncrypted, extraParams);
                            executeCall(call, false, loginCallback);
                        }

                        @Override
                        public void onFailure(int code, @Nullable String errorText, @Nullable JsonObject customObj) {
                            // Fails every queued login waiter with code 0.
                            loginCallback.onFailure(0, "密码加密失败", null);
                        }
                    });
                } else {
                    //1摘要传输
                    String pwdDigest = DigestUtil.digest(loginPassword);
                    Call<ResponseBody> call = SsoApi.getToken(config, account, pwdDigest, extraParams);
                    executeCall(call, false, loginCallback);
                }
            }
        }
    }

    /**
     * 刷新token
     */
    public void refreshToken(boolean relogin, ResponseCallback<JsonObject> callback) {
        // Queued before the in-flight check, so concurrent callers share one refresh.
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
            // Only the first caller sends a request; later callers wait in refreshWaiters for the
            // dispatcher.
            if (!isRequesting(refreshCallback)) {
                pendingCallback = refreshCallback;
                // executeCall's 401 branch reads this when the response arrives; a later refresh
                // call overwrites it.
                this.relogin = relogin;
                Call<ResponseBody> call = SsoApi.refreshToken(config, extraParams);
                // autoRetry true enables the 401 handling and network retries that login calls do
                // not get.
                executeCall(call, true, refreshCallback);
            }
        }
    }

    /**
     * 根据当前Token过期时间决定是否要刷新Token
     */
    public void refreshTokenIfExpired(boolean relogin, ResponseCallback<JsonObject> callback) {
        // A valid token is answered at once with onResponse(null), without queuing or sending
        // anything.
        if (isTokenExpired(token)) {
            refreshToken(relogin, callback);
        } else {
            if (callback != null) {
                callback.onResponse(null);
            }
        }
    }

    /**
     * 从服务端获取token
     *
     * @param callback
     */
    public void fetchToken(final ResponseCallback<JsonObject> callback) {
        Call<ResponseBody> call = SsoApi.getTrustedToken();
        // When SsoApi cannot build the call, the failure is reported with code -1 and no text.
        if (call != null) {
            new SimpleRequest(call, callback).setAutoRefreshToken(false).call();
        } else {
            if (callback != null) {
                callback.onFailure(-1, null, null);
            }
        }
    }

    /**
     * 获取用户信息
     *
     * @param callback
     */
    public void fetchUserInfo(final ResponseCallback<JsonObject> callback) {
        // Sent through SimpleRequest with its default settings, unlike fetchToken, which turns
        // auto refresh off.
        Call<ResponseBody> call = SsoApi.getUserInfo(config);
        new SimpleRequest(call, callback).call();
    }

    /**
     * 当前Token是否已过期
     *
     * @param token
     * @return
     */
    public boolean isTokenExpired(@Nullable TokenBean token) {
        if (token == null) {
            return true;
        }
        // Expiry is absolute epoch milliseconds set by saveToken. Zero or negative counts as
        // expired, as does any time at or past it.
        return token.expires_since1970 <= 0 || token.expires_since1970 <= System.currentTimeMillis();
    }

    /**
     * 判断当前是否正在刷新token
     *
     * @param currCallback
     * @return
     */
    protected boolean isRequesting(ResponseCallback currCallback) {
        // The ternary binds loosest, so this reads (callback non-null and equal to loginCallback)
        // ? loginRequesting : requesting. A null callback, or any other callback, checks the
        // refresh flag.
        if (currCallback != null && currCallback == loginCallback ? loginRequesting : requesting) {
            return true;
        }
        return false;
    }

    protected void setRequesting(ResponseCallback<JsonObject> callback, boolean value) {
        // Same selection as isRequesting, so each callback and its flag stay paired.
        if (callback != null && callback == loginCallback) {
            loginRequesting = value;
        } else {
            requesting = value;
        }
    }

    /**
     * 连续请求（多连续请求token接口，仅发出一次token请求，成功后轮流通知其他token调用者）
     *
     * @param dispatcherQueue 多请求时，请求者队列
     * @return
     */
    protected ResponseCallback<JsonObject> createDispatcher(final LinkedBlockingQueue<ResponseCallback<JsonObject>> dispatcherQueue) {
        // Each dispatcher owns one queue and polls it until empty, passing the same result to each
        // waiter, including any offered during the drain; an empty queue does nothing.
        return new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(@Nullable JsonObject obj) {
                while (!dispatcherQueue.isEmpty()) {
                    ResponseCallback dispatcher = dispatcherQueue.poll();
                    if (dispatcher != null) {
                        dispatcher.onResponse(obj);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorText, @Nullable JsonObject customObj) {
                while (!dispatcherQueue.isEmpty()) {
                    ResponseCallback dispatcher = dispatcherQueue.poll();
                    if (dispatcher != null) {
                        dispatcher.onFailure(errorCode, errorText, customObj);
                    }
                }
            }
        };
    }

    /**
     * 执行token获取请求
     *
     * @param call
     * @param autoRetry
     * @param callback
     */
    protected void executeCall(Call<ResponseBody> call, final boolean autoRetry, final ResponseCallback<JsonObject> callback) {
        // Reached when SsoApi returns no call; the dispatcher is failed with code 0 without
        // touching the in-flight flag.
        if (call == null) {
            callback.onFailure(0, null, null);
            return;
        }
        // The flag is set before sending, and both outcomes clear it first, so a retry or the next
        // caller can send.
        setRequesting(callback, true);
        new SimpleRequest(call, new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> unuse, Response<ResponseBody> response) {
                setRequesting(callback, false);
                int responseCode = response.code();
                String statusText = "";
                // Error responses carry their text in errorBody, so whichever body exists is read
                // into responseText.
                ResponseBody responseBody = response.body() == null ? response.errorBody() : response.body();
                JsonObject response2 = null;
                String responseText = null;
                if (responseBody != null) {
                    try {
                        responseText = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Success needs HTTP 200 and a status.code of 1 or 200 in the JSON body, and the
                // token comes from the custom member. For example,
                // {status:{code:1,text:ok},custom:{...}} saves custom and answers the waiters.
                if (200 == responseCode && responseText != null) {
                    //不假设返回数据一定是认证后的数据，避免解析异常导致崩溃
                    try {
                        response2 = new JsonParser().parse(responseText).getAsJsonObject();
                        JsonObject status = response2.get("status").getAsJsonObject();
                        int statusCode = status.get("code").getAsInt();
                        if (status.has("text")) {
                            statusText = status.get("text").getAsString();
                        }
                        if (statusCode == 1 || statusCode == 200) {
                            JsonObject customObj = response2.get("custom").getAsJsonObject();
                            saveToken(customObj);
                            retryCount = 3;
                            if (callback != null) {
                                callback.onResponse(customObj);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        // Malformed or incomplete JSON falls through to the failure report, with
                        // code 200 and whatever statusText and parsed body were read.
                        e.printStackTrace();
                    }
                } else if (401 == responseCode && relogin && autoRetry) {
                    // 401，处理登录失效
                    boolean authHeaderValid = isAuthHeaderValid(response);
                    // authHeaderValid is read first. When it is false, handleUnauthorized has
                    // already failed pendingCallback with 1001, so returning avoids a second
                    // failure report. When it is true, the relogin dialog is shown and the 401 is
                    // reported below.
                    handleUnauthorized(response);
                    if (!authHeaderValid) {
                        return;
                    }
                }
                // Non-200 responses, a 200 whose status code is not 1 or 200, and 401s not handled
                // above reach here with the HTTP code.
                if (callback != null) {
                    callback.onFailure(responseCode, statusText, response2);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setRequesting(callback, false);
                if (autoRetry) {
                    // Starting from retryCount 3, a refresh that keeps failing is retried three
                    // times (3→2→1→0); the next failure resets the count to 3 and reports code 0.
                    // With no network (type -1), the failure is reported at once.
                    if (retryCount < 1 || ScreenUtils.getNetworkType(AppContext.getInstance()) == -1) {
                        retryCount = 3;
                    } else {
                        retryCount--;
                        // Re-enters refreshToken with the same dispatcher, which is queued and
                        // sent again because the flag was cleared above; only autoRetry requests
                        // do this.
                        refreshToken(relogin, callback);
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailure(0, "", null);
                }
            }
        }).setAutoRefreshToken(false).call();
    }

    /**
     * 存储token
     *
     * @param customObj
     * @throws JSONException
     */
    protected synchronized void saveToken(JsonObject customObj) throws JSONException {
        // Synchronized, so concurrent saves do not interleave token, lastTokenTime and the stored
        // copies.
        long dateTime = System.currentTimeMillis();
        TokenBean tokenModel = new Gson().fromJson(customObj, TokenBean.class);
        token = tokenModel;
        lastTokenTime = String.valueOf(dateTime);
        // Margin in seconds from the sso_expires_margin resource, with 180 given as the fallback.
        int diffInt = NumberUtil.parseInt(AppContext.getInstance().getString(R.string.sso_expires_margin), 180);
        // Example: saved at 1,000,000 ms with expires_in 3600 and a 180 s margin gives 1,000,000 +
        // 3,600,000 − 180,000 = 4,420,000, so the token counts as expired three minutes early.
        tokenModel.expires_since1970 = dateTime + tokenModel.expires_in * 1000L - diffInt * 1000;
        // Written back into customObj, so the object handed to waiters, the session copy and the
        // cached JSON all carry the computed expiry.
        customObj.addProperty("expires_since1970", tokenModel.expires_since1970);
        //更新用户用户session
        UserSession.getInstance().setToken(new JSONObject(customObj.toString()));
        // Persisted under the keys that the constructor, the lastTokenTime initializer and
        // loadToken read back.
        CacheStore.put("key_userToken", customObj.toString());
        CacheStore.put("key_userGetTokenTime", lastTokenTime);
    }

    /**
     * 处理登录失效
     *
     * @param response
     */
    protected synchronized void handleUnauthorized(Response<ResponseBody> response) {
        // A stale Authorization header means the 401 answered an older token, so no dialog is
        // shown and the latest dispatcher fails with 1001. A current header means the session
        // really expired, and the relogin dialog is shown.
        if (!isAuthHeaderValid(response)) {
            if (pendingCallback != null) {
                pendingCallback.onFailure(1001, null, null);
            }
        } else {
            showReloginDialog();
        }
    }

    /**
     * 显示重新登录对话框
     */
    protected void showReloginDialog() {
        final Activity currentActivity = AppContext.getInstance().getCurrentActivity();
        // With no foreground activity, or a dialog already flagged on it, there is nothing to
        // show.
        if (currentActivity == null || currentActivity.getIntent().getBooleanExtra(reloginExtraKey, false)) {
            return;
        }
        if (currentActivity instanceof FrmBaseActivity) {
            ((FrmBaseActivity) currentActivity).hideLoading();
        }
        // Only a logged-in session gets the dialog. Clearing the login flag first also makes later
        // loadToken calls fail instead of refreshing.
        if (UserSession.getInstance().isLogin()) {
            UserSession.getInstance().setLogin(false);//先清除登录标识，再弹窗提示
            // Set before the alert, so further 401s on this activity return early at the check
            // above.
            currentActivity.getIntent().putExtra(reloginExtraKey, true);
            DialogUtil.showAlert(currentActivity, currentActivity.getString(R.string.prompt), currentActivity.getString(R.string.login_expired), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cleared before reLogin, so the activity can show the dialog again later.
                    currentActivity.getIntent().putExtra(reloginExtraKey, false);
                    FrmApplication.getInstance().reLogin(currentActivity);
                }
            });
        }
    }

    /**
     * 判断当前用户身份标识是否有效
     *
     * @param response
     * @return
     */
    private boolean isAuthHeaderValid(Response<ResponseBody> response) {
        // Compares the header the request was sent with to the current bearer token. A request
        // without an Authorization header counts as valid, so its 401 leads to the dialog.
        String reqAuthHeader = response.raw().request().header("Authorization");
        if (TextUtils.isEmpty(reqAuthHeader)) {
            return true;
        }
        String currAuthHeader = RxHttpClient.getBearerToken();
        return TextUtils.equals(currAuthHeader, reqAuthHeader);
    }

    /**
     * 获取最新的token
     *
     * @param callback
     */
    public void getLatestToken(@Nullable final ResponseCallback<JsonObject> callback) {
        // Single.just only triggers the chain, and loadToken ignores the emitted nanoTime. The map
        // runs on the token thread, and results arrive on the main thread.
        disposable = Single.just(System.nanoTime()).map(new Function<Object, JsonObject>() {

            @Override
            public JsonObject apply(@NonNull Object o) throws Exception {
                return loadToken(o);
            }
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonObject>() {

            @Override
            public void accept(@io.reactivex.annotations.NonNull JsonObject rspBean) throws Exception {
                if (callback != null) {
                    callback.onResponse(rspBean);
                }
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                throwable.printStackTrace();
                if (callback != null) {
                    // Any exception from loadToken or awaitToken arrives here as code -1 with its
                    // message.
                    callback.onFailure(-1, throwable.getMessage(), null);
                }
            }
        });
    }

    /**
     * 对于接口中需要oauth验证的，加载Token后再调用
     */
    private JsonObject loadToken(Object o) throws Exception {
        // Requires a logged-in session. The token is taken from memory, then from the session,
        // then from the cache, in that order.
        if (UserSession.getInstance().isLogin()) {
            if (token == null) {
                token = gson.fromJson(UserSession.getInstance().getToken().toString(), TokenBean.class);
            }
            if (token == null) {
                token = gson.fromJson(CacheStore.getValue("key_userToken"), TokenBean.class);
            }
            // awaitToken blocks this thread, which is the dedicated scheduler thread, not the main
            // thread.
            if (isTokenExpired(token)) {
                return awaitToken();
            } else {
                // A valid token is returned as its Gson JSON tree, without any network call.
                return gson.toJsonTree(token).getAsJsonObject();
            }
        } else {
            throw new Exception("当前用户身份获取失败");
        }
    }

    /**
     * 阻断式获取
     */
    private JsonObject awaitToken() throws Exception {
        // The refresh's fields are copied into result so they outlive the callback; the latch
        // releases the waiting thread on either outcome.
        final JsonObject result = new JsonObject();
        final CountDownLatch latch = new CountDownLatch(1);
        // relogin is true, so a 401 on this refresh may show the relogin dialog.
        refreshToken(true, new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(@Nullable JsonObject response) {
                // A null response leaves result empty, which is reported as a failure below.
                if (response != null) {
                    for (String key : response.keySet()) {
                        result.add(key, response.get(key));
                    }
                }
                latch.countDown();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorText, @Nullable JsonObject customObj) {
                // addProperty with a null errorText still adds the key as JSON null, so
                // has(errorText) below catches every failure.
                result.addProperty("code", errorCode);
                result.addProperty("errorText", errorText);
                result.add("data", customObj);
                latch.countDown();
            }
        });
        // Waits at most 20 seconds; if the refresh has not answered by then, result is empty and
        // the generic exception is thrown.
        latch.await(20L, TimeUnit.SECONDS);
        if (result.size() <= 0) {
            throw new Exception("获取数据失败");
        } else if (result.has("errorText")) {
            throw new Exception(result.get("errorText").isJsonNull() ? "获取数据失败" : result.get("errorText").getAsString());
        } else {
            try {
                // Checks that the copied fields parse as a TokenBean before returning them.
                new Gson().fromJson(result, TokenBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                throw new Exception(result.get("errorText").getAsString());
            }
        }
        return result;
    }
}
