/*
 * Answers the single "operation" action by its "method" parameter: it registers with the push
 * service, leaves it, or clears the app's notifications. Registration takes the id from PushUtil
 * and forwards it to the message plug-in through the bridge. Only after that call succeeds does it
 * mark push as enabled and answer with the id. Every branch checks for a null callback before
 * answering.
 */
package com.quaralia.epointpush.plugin;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppUtil;
import com.quaralia.epointpush.util.PushUtil;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The push plug-in's provider, "epointpush.provider.operation": registerPush hands the push
 * service's registration id to the platform (through the message plug-in's updateDeviceNum),
 * unRegisterPush leaves the service, dealNotice clears the app's notifications.
 */
public class EpointPushProvider extends PluginProvider {

    @Override
    protected void registerActions() {
        registerAction("operation", new PluginAction() {
            @Override
            public void invoke(Context context, Map<String, String> params, final ResponseCallback<JsonObject> callback) {
                // A null params map gives a null method, which falls through to the data-error
                // branch instead of throwing.
                String method = params == null ? null : params.get("method");
                if ("registerPush".equals(method)) {
                    registerPush(context, callback);
                } else if ("unRegisterPush".equals(method)) {
                    // params is known to be non-null here because method matched. Only the exact
                    // string "1" locks push; any other value, or none, clears the state.
                    PushUtil.unregister(context, "1".equals(params.get("issqueezed")));
                    answer(callback, new JsonObject());
                } else if ("dealNotice".equals(method)) {
                    AppUtil.clearNotifications(context);
                    answer(callback, new JsonObject());
                } else {
                    // A missing or unknown method answers failure code 0, "data error".
                    dataError(callback);
                }
            }
        });
    }

    /**
     * Success needs both a non-empty registration id and a successful updateDeviceNum on the
     * message plug-in. A failure of the second passes the server's code, message and data through
     * unchanged.
     */
    private static void registerPush(Context context, final ResponseCallback<JsonObject> callback) {
        final String regId = PushUtil.register(context);
        // Without an id this answers -1 and never contacts the server, so no state is written.
        if (TextUtils.isEmpty(regId)) {
            if (callback != null) {
                callback.onFailure(-1, "push registration failed", null);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "updateDeviceNum");
        params.put("devicenumber", regId);
        PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(@Nullable JsonObject response) {
                // The state becomes "enabled" only after the platform has accepted the id, so
                // isPushEnabled means the server has this device's number.
                PushUtil.setEnabled();
                JsonObject result = new JsonObject();
                // The answer has the form {"regid": id}.
                result.addProperty("regid", regId);
                answer(callback, result);
            }

            @Override
            public void onFailure(int code, @Nullable String msg, @Nullable JsonObject data) {
                if (callback != null) {
                    callback.onFailure(code, msg, data);
                }
            }
        });
    }

    private static void answer(ResponseCallback<JsonObject> callback, JsonObject result) {
        if (callback != null) {
            callback.onResponse(result);
        }
    }
}
