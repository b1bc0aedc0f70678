package com.quaralia.sso.plugin;

import android.content.Context;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.PluginAction;
import com.quaralia.sso.token.SecureTokenManager;
import com.quaralia.sso.token.TokenManager;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Token requests: getToken (loginid, password, encrypttype), refreshToken (isforce "1" refreshes
 * even a valid token, else only an expired one; isautologout "1" shows the relogin dialog on 401),
 * getUserInfo and cancelToken (drops the stored token).
 */
public class ServerOperation extends PluginAction {

    /**
     * SecureTokenManager when request params are encrypted (the switch its isSm2Supported reads),
     * else TokenManager.
     */
    static TokenManager getManager() {
        if (UserSession.getInstance().getSecurityParam().isSecurityEnable()) {
            return SecureTokenManager.getSecureInstance();
        }
        return TokenManager.getInstance();
    }

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(params, callback)) {
            String method = params.get("method");
            if ("getToken".equalsIgnoreCase(method)) {
                getManager().loginWithEncryption(context, params.get("loginid"), params.get("password"), params.get("encrypttype"), callback);
            } else if ("refreshToken".equalsIgnoreCase(method)) {
                boolean relogin = "1".equals(params.get("isautologout"));
                if ("1".equals(params.get("isforce"))) {
                    getManager().refreshToken(relogin, callback);
                } else {
                    getManager().refreshTokenIfExpired(relogin, callback);
                }
            } else if ("getUserInfo".equalsIgnoreCase(method)) {
                getManager().fetchUserInfo(callback);
            } else if ("cancelToken".equalsIgnoreCase(method)) {
                CacheStore.remove("key_userToken");
                if (callback != null) {
                    callback.onResponse(new JsonObject());
                }
            } else {
                dataError(callback);
            }
        }
    }
}
