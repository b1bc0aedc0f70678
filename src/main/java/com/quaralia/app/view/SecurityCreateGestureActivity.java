/*
 * Completes gesture-password creation by sending the confirmed pattern to the server.
 * confirmPattern shows a loading state, encodes the cell list with GesturePasswordHelper and
 * uploads it through UserRequests with the default retry transformer. On success the pattern view
 * is reset and the activity finishes with success. On error the loading state is hidden and a
 * failure toast appears.
 */
package com.quaralia.app.view;

import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.api.UserRequests;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.ui.component.lockpattern.activity.CreateGestureActivity;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 设置手势密码页面
 */

public class SecurityCreateGestureActivity extends CreateGestureActivity {

    @Override
    protected void confirmPattern(List<LockPatternView.Cell> pattern) {
        showLoading();

        final String encodedPattern = GesturePasswordHelper.patternToString(pattern);
        UserRequests.uploadGesturePassword(encodedPattern)
                .compose(RetryTransformers.defaultTransformer())
                .subscribe(new SimpleObserver() {
                               @Override
                               protected void onSuccess(@Nullable Object obj) {
                                   // The response is cast to JsonObject; onGestureSaved does not
                                   // read it and only resets the pattern display before finishing.
                                   onGestureSaved((JsonObject) obj);
                               }

                               @Override
                               protected void onError(int errCode, String errDesc, JsonObject data) {
                                   // Only the error path clears the loading state, and the
                                   // activity stays open.
                                   hideLoading();
                                   toast(getString(R.string.gesture_set_failed));
                               }

                               protected void onGestureSaved(@Nullable JsonObject data) {
                                   patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                                   finishWithSuccess();
                               }
                           }
                );
    }
}
