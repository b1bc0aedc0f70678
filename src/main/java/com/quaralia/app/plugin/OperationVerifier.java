/*
 * Handles a server rate-limit (HTTP 429) reply for a sensitive operation by asking the user to
 * confirm with their password. handleRateLimitResponse parses the error JSON and, for mode
 * "password", shows a dialog. The entered password is encrypted through the bridge's SM2 action,
 * then sent with the limit uuid and mode to the validation request. The caller's callback gets
 * onResponse(null) only after the server accepts the check, and onFailure on the other ended
 * paths: non-429 status or another mode, empty input, cancel, encryption failure or request error.
 * One lazily created instance is shared.
 */
package com.quaralia.app.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.app.api.UserRequests;
import com.quaralia.app.widget.EpointVerifyDialog;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.listener.RequestListener;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.ToastUtil;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 敏感操作核验(防频繁标识)处理
 */
public class OperationVerifier {

    /**
     * The protected field and constructor let a subclass create and store its own instance;
     * getInstance creates one only while the field is still null.
     */
    protected static OperationVerifier instance;

    /**
     * Synchronized so concurrent first calls create just one instance.
     */
    public static synchronized OperationVerifier getInstance() {
        if (instance == null) {
            instance = new OperationVerifier();
        }
        return instance;
    }

    protected OperationVerifier() {
    }

    /**
     * Package-private entry used by RateLimitValidateAction; errorInfo is a JSON object string,
     * either flat or wrapped in "customverification".
     */
    void handleRateLimitResponse(String errorInfo, final ResponseCallback<JsonObject> callback) {
        if (!TextUtils.isEmpty(errorInfo)) {
            JsonParser jsonParser = new JsonParser();
            JsonObject json = jsonParser.parse(errorInfo).getAsJsonObject();
            // When the fields sit in a nested "customverification" object, that object replaces
            // the outer one, so both layouts are read the same way.
            JsonElement element = json.get("customverification");
            if (element != null && element.isJsonObject()) {
                json = element.getAsJsonObject();
            }
            // Only a 429 status with mode "password" opens the dialog; any other status or mode
            // drops through to onFailure with the raw errorInfo.
            if (json.get("httpstatuscode").getAsInt() == 429) {
                final String uuid = json.get("operationratelimituuid").getAsString();
                final String mode = json.get("mode").getAsString();
                String msgContext = json.get("msgcontext").getAsString();
                // An empty server message is replaced by the app's standard too-many-operations
                // tip.
                if (TextUtils.isEmpty(msgContext)) {
                    msgContext = AppContext.getInstance().getString(R.string.too_many_handle_tip);
                }
                if (TextUtils.equals(mode, "password")) {
                    showPasswordDialog(uuid, mode, msgContext, callback);
                    // Returning here keeps the failure below from also being sent; the dialog
                    // paths now report to the callback.
                    return;
                }
            }
        }
        // Reached for empty input, a non-429 status, or a mode other than "password"; code -1
        // comes with the original text.
        if (callback != null) {
            callback.onFailure(-1, errorInfo, null);
        }
    }

    /**
     * The dialog is built on the top activity, and its password field is looked up by the id
     * et_password.
     */
    protected void showPasswordDialog(final String uuid, final String mode, String msgContext, final ResponseCallback<JsonObject> callback) {
        new EpointVerifyDialog.Builder(AppContext.getInstance().getTopActivity())
                .setTitle(R.string.prompt)
                .setMessage(msgContext)
                .setPositiveButton(AppContext.getInstance().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only an EpointVerifyDialog is read for the password; other dialog types
                        // do nothing and no callback fires.
                        if (dialog instanceof EpointVerifyDialog) {
                            View view = ((EpointVerifyDialog) dialog).findViewById(R.id.et_password);
                            String password = ((EditText) view).getText().toString();
                            // An empty password counts as a failed check: a toast shows and
                            // onFailure gets the same tip.
                            if (TextUtils.isEmpty(password)) {
                                String tip = AppContext.getInstance().getString(R.string.too_many_handle_fail);
                                ToastUtil.show(tip);
                                if (callback != null) {
                                    callback.onFailure(-1, tip, null);
                                }
                            } else {
                                submitEncryptedPassword(password, uuid, mode, callback);
                            }
                        }
                    }
                })
                .setNegativeButton(AppContext.getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports onFailure(-1) with an empty message.
                        if (callback != null) {
                            callback.onFailure(-1, "", null);
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Runs two asynchronous steps, encryption through the bridge and then server validation; a
     * failure in either is toasted and forwarded to the callback.
     */
    protected void submitEncryptedPassword(final String password, final String uuid, final String mode, final ResponseCallback<JsonObject> callback) {
        Map<String, String> encryptParamsMap = new HashMap<>();
        encryptParamsMap.put("method", "encryptSM2");
        encryptParamsMap.put("plaintext", password);
        // A cached SM2 public key, when present, is sent as "pubk"; otherwise the encrypt action
        // is called without one.
        String publicKey = CacheStore.getValue("sm2-public-key");
        if (!TextUtils.isEmpty(publicKey)) {
            encryptParamsMap.put("pubk", publicKey);
        }
        // Encryption runs on the sm plugin's provider operation action, whose reply carries the
        // ciphertext under "result".
        PluginBridge.getInstance().invoke(AppContext.getInstance(), "sm.provider.operation", encryptParamsMap, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                final String encryptedPassword = response.get("result").getAsString();
                // The server request gets the uuid and mode from the 429 reply together with the
                // ciphertext, not the plain password.
                UserRequests.validateOperationRateLimit(uuid, mode, encryptedPassword)
                        .compose(RetryTransformers.<Object>transformerWithListener(new RequestListener() {
                            // The top activity is captured once when the listener is created, so
                            // showLoading and hideLoading act on the same screen.
                            Activity activity = AppContext.getInstance().getTopActivity();

                            @Override
                            public void onStart() {
                                // Loading shows only on a live FrmBaseActivity; other or finishing
                                // activities get no indicator.
                                if (activity != null && !activity.isFinishing() && activity instanceof FrmBaseActivity) {
                                    ((FrmBaseActivity) activity).showLoading();
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (activity != null && !activity.isFinishing() && activity instanceof FrmBaseActivity) {
                                    ((FrmBaseActivity) activity).hideLoading();
                                }
                            }
                        }))
                        .subscribe(new SimpleObserver<Object>() {
                            @Override
                            protected void onError(int errorCode, String errorMsg, @Nullable JsonObject data) {
                                // The toast falls back to the generic failure tip when the server
                                // sends no message, but the callback receives the raw errorMsg.
                                ToastUtil.show(TextUtils.isEmpty(errorMsg) ? AppContext.getInstance().getString(R.string.too_many_handle_fail) : errorMsg);
                                if (callback != null) {
                                    callback.onFailure(errorCode, errorMsg, data);
                                }
                            }

                            @Override
                            protected void onSuccess(@Nullable Object data) {
                                // Success toast, then onResponse(null); the server reply body is
                                // not passed on.
                                ToastUtil.show(AppContext.getInstance().getString(R.string.too_many_handle_success));
                                if (callback != null) {
                                    callback.onResponse(null);
                                }
                            }
                        });
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                // Encryption failure: the bridge's message is toasted as is and forwarded with its
                // code and data.
                ToastUtil.show(errorMsg);
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, data);
                }
            }
        });
    }
}
