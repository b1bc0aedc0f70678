/*
 * Bridge action, registered as "serverOperation", that hands a rate-limit error string to
 * OperationVerifier for password verification.
 */
package com.quaralia.app.plugin;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;

public class RateLimitValidateAction extends PluginAction {

    public static final String rateLimitValidateAction = "validateOperationRateLimit";

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(params, callback)) {
            String method = params.get("method");
            // Only the "validateOperationRateLimit" method, matched ignoring case, is handled; any
            // other method returns without calling the callback.
            if (rateLimitValidateAction.equalsIgnoreCase(method)) {
                String errorInfo = params.get("errorinfo");
                OperationVerifier.getInstance().handleRateLimitResponse(errorInfo, callback);

            }

        }


    }


}
