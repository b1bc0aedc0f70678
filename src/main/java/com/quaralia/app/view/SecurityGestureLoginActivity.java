/*
 * Checks a drawn lock pattern against the server. On a match it unlocks, or, when the screen was
 * opened to turn the gesture off, first deletes the server-side gesture and then reports success.
 * verifyPattern shows loading, turns the pattern into a string and passes it to verifyGesture.
 * verifyGesture maps the server reply to a Pair of a flag (1 matched, 0 failed) and a message, and
 * updates the inherited remainingAttempts. closeGesture sends the delete request and serves both
 * the close flow and the forgotten-gesture flow, each of which hides loading in its own callbacks.
 */
package com.quaralia.app.view;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.quaralia.app.R;
import com.quaralia.app.api.UserRequests;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;
import com.quaralia.ui.component.lockpattern.util.constant.GestureConstants;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 安全登录界面
 */
public class SecurityGestureLoginActivity extends GestureLoginActivity {

    @Override
    protected void verifyPattern(List<LockPatternView.Cell> pattern) {
        showLoading();
        verifyGesture(GesturePasswordHelper.patternToString(pattern), new ResponseCallback<Pair<Integer, String>>() {
            @Override
            public void onResponse(@Nullable Pair<Integer, String> result) {
                // A null result goes to this callback's own onFailure, so the user sees the
                // data-error text and loading is hidden.
                if (result == null) {
                    onFailure(-1, getString(R.string.status_data_error), null);
                } else if (result.first == 1) {
                    //如果是关闭手势
                    if (requestCode == GestureConstants.GESTURE_CLOSE) {
                        closeGesture(new ResponseCallback<Void>() {
                            @Override
                            public void onResponse(@Nullable Void response) {
                                hideLoading();
                                updateStatus(Status.CORRECT);
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                                hideLoading();
                                toast(getString(R.string.gesture_close_failed));
                            }
                        });
                    } else {
                        hideLoading();
                        updateStatus(Status.CORRECT);
                    }
                } else if (result.first == 0) {
                    hideLoading();
                    // 验证失败
                    if (remainingAttempts <= 0) {
                        DialogUtil.showAlert(SecurityGestureLoginActivity.this, getResources().getString(R.string.prompt), result.second, false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppContext.getInstance().reLogin(getContext());
                            }
                        });
                    } else {
                        showErrorMessage(result.second);
                    }
                }
            }

            // Request errors end here and are shown as a toast, including a null reply body
            // reported by verifyGesture with code -1.
            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                toast(errorMessage);
                hideLoading();
            }
        });
    }

    /**
     * 验证手势密码的结果
     */
    protected void verifyGesture(String gesture, final ResponseCallback<Pair<Integer, String>> callback) {
        // Adapts the server reply for verifyPattern: a match gives (1, ""), a rejected pattern
        // gives (0, server message), and a null body becomes an error with code -1.
        UserRequests.checkGesturePassword(gesture).compose(RetryTransformers.defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
            @Override
            protected void onSuccess(@Nullable JsonObject response) {
                handleVerifyResponse(response);
            }

            @Override
            protected void onError(int errorCode, String errorMessage, JsonObject errorData) {
                callback.onFailure(errorCode, errorMessage, errorData);
            }

            protected void handleVerifyResponse(@Nullable JsonObject response) {
                if (response == null) {
                    onError(-1, getString(R.string.status_data_error), response);
                } else {
                    // Both fields are read before branching, so remainingAttempts is refreshed on
                    // success as well as on failure. For example, a reply with calibratesuccess 0,
                    // failcode 2 and a message gives remainingAttempts 2 and the pair (0,
                    // message).
                    int calibratesuccess = response.get("calibratesuccess").getAsInt();
                    remainingAttempts = response.get("failcode").getAsInt();
                    if (calibratesuccess == 1) {
                        callback.onResponse(new Pair<>(1, ""));
                    } else {
                        callback.onResponse(new Pair<>(0, response.get("message").getAsString()));
                    }
                }
            }
        });
    }

    @Override
    public void onForgetGesture() {
        // Asks for confirmation first, and the negative button has no listener. On confirm the
        // server gesture is deleted, then local gesture state is cleared and the user must log in
        // again. If the delete fails, local state is kept and a toast is shown.
        DialogUtil.showConfirmDialog(this, getString(R.string.gesture_forget_gesture), getString(R.string.gesture_relogin), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading();
                closeGesture(new ResponseCallback<Void>() {
                    @Override
                    public void onResponse(@Nullable Void response) {
                        // Local state is cleared only after the server delete succeeds, so the two
                        // sides stay in step.
                        GesturePasswordHelper.clearGestureState();
                        hideLoading();
                        AppContext.getInstance().reLogin(getContext());
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                        hideLoading();
                        toast(getString(R.string.gesture_close_failed));
                    }
                });
            }
        }, null);
    }

    /**
     * 关闭手势
     */
    protected void closeGesture(final ResponseCallback<Void> callback) {
        // Any successful reply counts as closed. Its body is not read, and callback.onResponse
        // always receives null.
        UserRequests.deleteGesturePassword().compose(RetryTransformers.defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
            @Override
            protected void onSuccess(@Nullable JsonObject response) {
                handleCloseResponse(response);
            }

            @Override
            protected void onError(int errorCode, String errorMessage, JsonObject errorData) {
                callback.onFailure(errorCode, errorMessage, errorData);
            }

            protected void handleCloseResponse(@Nullable JsonObject response) {
                callback.onResponse(null);
            }
        });
    }

}
