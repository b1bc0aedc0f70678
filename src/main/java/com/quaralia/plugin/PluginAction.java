package com.quaralia.plugin;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;

import java.util.Map;

/**
 * One action of a plug-in. The callback may be null.
 */
public abstract class PluginAction {

    public abstract void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback);

    /**
     * The same call made from a page (activity or fragment); actions that need the page override it.
     */
    public void invoke(Context context, Map<String, String> params, Object page, ResponseCallback<JsonObject> callback) {
        invoke(context, params, callback);
    }

    /**
     * False, and the callback answers a failure, when value is null.
     */
    protected boolean checkNotNull(Object value, ResponseCallback<JsonObject> callback) {
        if (value == null) {
            if (callback != null) {
                callback.onFailure(0, "missing parameter", null);
            }
            return false;
        }
        return true;
    }

    protected void dataError(ResponseCallback<JsonObject> callback) {
        if (callback != null) {
            callback.onFailure(0, "data error", null);
        }
    }
}
