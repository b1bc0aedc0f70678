/*
 * Login presenter variant that saves configuration and then checks the cached oa_version against
 * the app's resource. When they differ, it first asks the model to delete configuration before
 * requesting online info. The cached version is updated only after that delete succeeds, or after
 * the user accepts one choice in the error dialog. The other choice logs the user out, reloads the
 * config and finishes the activity. The loggingIn flag, lockKey, model, view and control come from
 * LoginPresenterImpl.
 */
package com.quaralia.app.oa.presenter;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.ConfigContract;
import com.quaralia.app.presenter2.LoginPresenterImpl;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.Map;

public class OaLoadPresenter extends LoginPresenterImpl {

    public OaLoadPresenter(ActivityControl control, ConfigContract.ConfigView view) {
        super(control, view);
    }

    @Override
    public void saveConfig(final String username, final String appguid, Map<String, String> params) {
        // Reset on failure and in the version-changed branch, but saveConfig leaves it true on the
        // unchanged-version path.
        loggingIn = true;
        // Existing config is cleared before the save request is sent.
        model.clearConfig();
        model.requestConfigSave(control.getContext(), username, appguid, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // Example: a cached "1.0" against a resource "1.1" takes this branch, while
                // matching values go straight to requestOnlineInfo.
                if (isVersionChanged(control)) {
                    loggingIn = false;
                    checkImLogin(username, appguid);
                } else {
                    // Every success path removes lockKey before requestOnlineInfo.
                    CacheStore.remove(lockKey);
                    requestOnlineInfo(username, appguid);
                }
            }


            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject url) {
                loggingIn = false;
                if (view != null) {
                    view.showConfigError(errorMsg);
                }
            }
        });
    }

    public void checkImLogin(final String username, final String appguid) {
        model.requestConfigDelete(control.getContext(), new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                CacheStore.put("oa_version", control.getContext().getString(R.string.oa_version));
                CacheStore.remove(lockKey);
                requestOnlineInfo(username, appguid);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject url) {
                // errorMsg + "" turns a null message into the text "null".
                DialogUtil.showConfirmDialog(control.getContext(), control.getContext().getString(R.string.warn), errorMsg + "", false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Proceeds as on success, recording the current version so the next save
                        // skips the delete step.
                        CacheStore.put("oa_version", control.getContext().getString(R.string.oa_version));
                        CacheStore.remove(lockKey);
                        requestOnlineInfo(username, appguid);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cached version is not updated here, so the next save takes the
                        // version-changed path again.
                        UserSession.getInstance().setLogin(false);
                        loadConfig();
                        control.getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * True when no version is cached or the cached value differs from the oa_version resource. For
     * example, a first run with nothing cached returns true.
     */
    public boolean isVersionChanged(ActivityControl control) {
        return TextUtils.isEmpty(CacheStore.getValue("oa_version"))
                || (!TextUtils.isEmpty(CacheStore.getValue("oa_version")) && !CacheStore.getValue("oa_version").equals(control.getContext().getString(R.string.oa_version)));
    }
}
