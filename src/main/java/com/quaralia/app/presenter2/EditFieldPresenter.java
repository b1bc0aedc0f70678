/*
 * Checks the format of one edited field value by a key taken from the model, saves it through the
 * model, and hands the key and new text back to the calling activity. The model reads its values
 * from the host activity's launching intent, and start pushes two of them to the view.
 * onPayMethodSelected validates by key, shows loading, sends the save, and on success sets result
 * -1 with extras and finishes the activity. release drops the view and control so the callbacks
 * skip all UI work.
 */
package com.quaralia.app.presenter2;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.PayContract;
import com.quaralia.app.presenter.PersonalInfoPresenter;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.ValidateUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class EditFieldPresenter implements PayContract.PayPresenter {

    private PayContract.PayView view;
    private ActivityControl activityControl;
    private PayContract.PayModel model;

    public EditFieldPresenter(ActivityControl activityControl, PayContract.PayView view) {
        this.activityControl = activityControl;
        this.view = view;
        // The control must have an activity, because the model is built from the intent that
        // started it.
        this.model = new PersonalInfoPresenter(activityControl.getActivity().getIntent());
    }

    @Override
    public void start() {
        if (view != null) {
            // getPayUrl is also the field key that onPayMethodSelected uses to choose a validation
            // rule.
            view.showPayResult(model.getPayUrl(), model.getPayStatus());
        }
    }

    @Override
    public void release() {
        if (view != null) {
            view = null;
        }
        if (activityControl != null) {
            activityControl = null;
        }
    }

    @Override
    public void onPayMethodSelected(final String value) {
        final String key = model.getPayUrl();
        // An empty value skips every format check and goes straight to the save request.
        if (!"".equals(value)) {
            // The key "mobile" requires a value that passes isMobile.
            if (TextUtils.equals(key, "mobile")) {
                if (!ValidateUtil.isMobile(value)) {
                    if (activityControl != null) {
                        activityControl.toast(activityControl.getContext().getString(R.string.user_mobile_format_error));
                        return;
                    }
                }
            } else if (TextUtils.equals(key, "telephonehome") || TextUtils.equals(key, "telephoneoffice")) {
                if (!ValidateUtil.isTelephone(value) && !ValidateUtil.isMobile(value)) {
                    if (activityControl != null) {
                        activityControl.toast(activityControl.getContext().getString(R.string.user_num_format_error));
                        return;
                    }
                }
            } else if (TextUtils.equals(key, "email")) {
                if (!ValidateUtil.isEmail(value)) {
                    if (activityControl != null) {
                        activityControl.toast(activityControl.getContext().getString(R.string.user_email_format_error));
                        return;
                    }
                }
            } else if (!ValidateUtil.isNumber(value)) {
                if (activityControl != null) {
                    activityControl.toast(activityControl.getContext().getString(R.string.user_num_format_error));
                    return;
                }
            }
        }

        if (activityControl != null) {
            activityControl.showLoading();
        }
        // This must not run after release, because activityControl is dereferenced here without a
        // check.
        model.requestPay(activityControl.getContext(), value,new ResponseCallback<JsonElement>() {
            @Override
            public void onResponse(JsonElement response) {
                if (activityControl != null) {
                    activityControl.hideLoading();
                    activityControl.toast(activityControl.getContext().getString(R.string.toast_save_success));
                    //把改变的字段交回原来的调用的Activity
                    Intent intent = new Intent();
                    // The extras "key" and "text" carry the field and its new value; -1 is
                    // Activity.RESULT_OK.
                    intent.putExtra("key", model.getPayUrl());
                    intent.putExtra("text",value);
                    activityControl.getActivity().setResult(-1, intent);
                    activityControl.getActivity().finish();
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMessage, @Nullable JsonObject errData) {
                if (activityControl != null) {
                    activityControl.hideLoading();
                    // Falls back to the generic save-failure string when the server message is
                    // null or empty.
                    activityControl.toast(TextUtils.isEmpty(errMessage) ? activityControl.getContext().getString(R.string.toast_save_fail) : errMessage);
                }
            }
        });
    }
}
