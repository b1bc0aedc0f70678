/*
 * Loads a list of entries that each carry an enable flag, shows it on the view behind a loading
 * indicator, and sends per-entry enable changes through the model. load shows the indicator,
 * creates a Handler if there is none, and requests the list; on success it posts the display 200
 * ms later. cancelLoad removes that pending post and drops the handler, view and control, so any
 * later callback finds nulls and does nothing. The constructor builds the model from the control's
 * context, so the control must be non-null there.
 */
package com.quaralia.app.presenter2;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.quaralia.app.contract.ListDataContract;
import com.quaralia.app.presenter.MessageSettingPresenter;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

import java.util.Map;

public class ChannelSwitchPresenter implements ListDataContract.Loader {
    private ListDataContract.ListDataView view;
    private ActivityControl activityControl;
    private ListDataContract.ListDataModel model;

    private Handler handler;

    public ChannelSwitchPresenter(ListDataContract.ListDataView view, ActivityControl activityControl) {
        this.view = view;
        this.activityControl = activityControl;
        // The model is a MessageSettingPresenter that owns the list data returned later by
        // getListData.
        this.model = new MessageSettingPresenter(activityControl.getContext());
    }

    @Override
    public void load() {
        if (activityControl != null) {
            activityControl.showLoading();
        }
        // One Handler serves a load cycle; cancelLoad nulls it, and the next load creates a fresh
        // one.
        if (handler == null) {
            handler = new Handler();
        }

        model.requestListData(new ResponseCallback() {
            @Override
            public void onResponse(Object obj) {
                // A null handler means cancelLoad already ran, so the response is dropped and
                // nothing is shown.
                if (handler == null) {
                    return;
                }
                // The display runs 200 ms later; removeCallbacksAndMessages(null) in cancelLoad
                // discards it if it has not run yet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityControl != null && view != null) {
                            activityControl.hideLoading();
                            view.showListData(model.getListData());
                        }
                    }
                }, 200L);
            }

            @Override
            public void onFailure(int i, @Nullable String str, @Nullable JsonObject jsonObject) {
                if (activityControl != null) {
                    activityControl.hideLoading();
                    activityControl.toast(str);
                }
            }
        });
    }

    @Override
    public void loadPage(Boolean enabled, int pageIndex) {
        // pageIndex must be a valid index into the model's list, or get throws.
        final Map<String, Object> info = model.getListData().get(pageIndex);
        // The flag counts as true only when "isenable" is present and parses to 1, and the request
        // goes out only when that flag equals enabled and the control is non-null. Example:
        // isenable "1" with enabled true sends; isenable "0" or a missing key with enabled true
        // sends nothing.
        if (Boolean.valueOf(info.containsKey("isenable") && NumberUtil.parseInt(info.get("isenable")) == 1).equals(enabled)
                && activityControl != null) {
            activityControl.showLoading();
            model.requestListPage(enabled, pageIndex, new ResponseCallback() {
                @Override
                public void onResponse(Object obj) {
                    if (activityControl != null) {
                        activityControl.hideLoading();
                    }
                }

                @Override
                public void onFailure(int i, @Nullable String str, @Nullable JsonObject jsonObject) {
                    // On failure the list is shown again from the model's data, so the entries are
                    // redrawn from what the model holds.
                    if (activityControl != null && view != null) {
                        activityControl.hideLoading();
                        view.showListData(model.getListData());
                    }
                }
            });
        }
    }

    @Override
    public void cancelLoad() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (view != null) {
            view = null;
        }
        if (activityControl != null) {
            activityControl = null;
        }
    }
}
