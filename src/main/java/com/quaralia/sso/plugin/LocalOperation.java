package com.quaralia.sso.plugin;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.sso.token.SecureTokenManager;
import com.quaralia.sso.token.TokenManager;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * destroySsoModel: drops the token managers, so the next use rereads the oauth settings and the
 * token from the cache.
 */
public class LocalOperation extends PluginAction {

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(params, callback)) {
            if ("destroySsoModel".equalsIgnoreCase(params.get("method"))) {
                TokenManager.destroyInstance();
                SecureTokenManager.destroySecureInstance();
                if (callback != null) {
                    callback.onResponse(new JsonObject());
                }
            } else {
                dataError(callback);
            }
        }
    }
}
