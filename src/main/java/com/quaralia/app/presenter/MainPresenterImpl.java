package com.quaralia.app.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.api.AppRequests;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.util.ImChannel;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks the main page list and one-shot flags taken from the launching intent.
 */
public class MainPresenterImpl implements MainPageContract.MainPageModel {
    private List<MainPageBean> pageList;
    private String ssoProviderName;

    private int currentIndex = 0;
    private boolean fromLogin = false;
    private boolean firstCheck = true;

    public MainPresenterImpl(Intent intent) {
        if (intent != null && intent.hasExtra("fromLogin")) {
            // True only when the extra equals 1.
            fromLogin = (1 == intent.getIntExtra("fromLogin", 0));
        }

        if (UserSession.getInstance().isPluginEnabled("sso")) {
            ssoProviderName = "sso";
        }
    }

    @Override
    public int getPageCount() {
        // This returns the count stored by savePages, not a page position.
        return currentIndex;
    }

    @Override
    public List<MainPageBean> getPages() {
        return pageList;
    }

    @Override
    public void savePages(List<MainPageBean> pages, int userMsgCount) {
        pageList = pages;
        currentIndex = userMsgCount;
    }

    @Override
    public boolean isLoaded() {
        return fromLogin;
    }

    @Override
    public boolean isEmpty() {
        // Returns true on the first call only, and false after that.
        if (firstCheck) {
            firstCheck = false;
            return true;
        }
        return false;
    }

    @Override
    public void requestPages(Context context, final ResponseCallback callback) {
        AppRequests.checkUser(UserSession.getInstance().getUserInfo().optString("displayname")).compose(RetryTransformers.defaultTransformer()).subscribe(new SimpleObserver() {
            @Override
            protected void onSuccess(Object data) {
                handleResult((JsonObject) data);
            }

            @Override
            protected void onError(int errorCode, String errorMsg, JsonObject errorDetail) {
                // Transport errors reach the caller through onResponse with the error detail, not
                // through onFailure.
                if (callback != null) {
                    callback.onResponse(errorDetail);
                }
            }

            protected void handleResult(JsonObject jsonObject) {
                if (callback != null) {
                    int code = jsonObject.get("code").getAsInt();
                    String desc = jsonObject.get("desc").getAsString();

                    // Defaults to "0" when version is absent or not a primitive. It is stored
                    // before the code check, so failure codes also update it. With no callback,
                    // nothing is stored.
                    String version = "0";
                    if (jsonObject.has("version") && jsonObject.get("version")instanceof JsonPrimitive) {
                        version =  jsonObject.get("version").getAsString();
                    }

                    UserSession.getInstance().setPlatformVersion(version);
                    CacheStore.put("key_PlatformVersion", version);

                    // Codes 1001, 1002, 1003 and 1010 are passed to onFailure along with the full
                    // response. Every other code counts as success.
                    if (code != 1001 && code != 1002 && code != 1003 && code != 1010) {
                        callback.onResponse(jsonObject);
                    } else {
                        callback.onFailure(code, desc, jsonObject);
                    }
                }
            }
        });
    }

    @Override
    public void requestPageList(Context context, ResponseCallback callback) {
        // Without the sso plugin the callback is answered with null and no token refresh happens.
        if (TextUtils.isEmpty(ssoProviderName)) {
            if (callback != null) {
                callback.onResponse(null);
            }
        } else {
            Map<String, String> param = new HashMap<>();
            param.put("method", "refreshToken");
            PluginBridge.getInstance().invoke(context, ssoProviderName, "provider",  "serverOperation", param, callback);
        }
    }

    @Override
    public void requestPageConfig(Context context, ResponseCallback<JsonObject> callback) {
        if(UserSession.getInstance().isPluginEnabled("contact")) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "getUserInfo");
            PluginBridge.getInstance().invoke(context, "contact.provider.serverOperation", param, callback);
        }else if (callback != null) {
            callback.onResponse(null);
        }
    }

    @Override
    public void requestPageUpdate(final Context context, Boolean isLogin, final ResponseCallback callback) {
        // With no IM channel the callback is never invoked.
        if (!TextUtils.isEmpty(ImChannel.getInstance().getChannel())) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "login");
            if (isLogin) {
                param.put("loginid", UserSession.getInstance().getUserInfo().optString("loginid"));
            }
            PluginBridge.getInstance().invoke(context, ImChannel.getInstance().getChannel(), "provider", "serverOperation", param, new ResponseCallback() {
                @Override
                public void onResponse(@Nullable Object object) {
                    handleResult((JsonObject) object);
                }

                public void handleResult(@Nullable JsonObject data) {
                    if (callback != null) {
                        callback.onResponse(data);
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                    // A failed login is retried once, always with loginid. The original callback
                    // receives that second result directly, so a second failure is not retried.
                    Map<String, String> param = new HashMap<>();
                    param.put("method", "login");
                    param.put("loginid", UserSession.getInstance().getUserInfo().optString("loginid"));
                    PluginBridge.getInstance().invoke(context, ImChannel.getInstance().getChannel(), "provider", "serverOperation", param, callback);
                }

            });
        }
    }

    @Override
    public void initPages(Context context) {
        if (ImChannel.getInstance().getChannel() != null) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "logout");
            PluginBridge.getInstance().invoke(context, ImChannel.getInstance().getChannel(), "provider", "serverOperation", param, null);
        }
    }
}
