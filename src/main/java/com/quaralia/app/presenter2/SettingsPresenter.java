/*
 * Reads and changes two message switch settings through the model and mirrors them on a switch
 * view. start sends a list request and, 200 ms later on a shared handler, a status request; both
 * redraw from getSwitchMode and getSwitchStatus. setSwitchOn and updateSwitch send only when the
 * wanted value differs from the stored one. loadSwitchState and onToggle post a ReceiverEvent with
 * code 16640 and "init" set to "1" on EventBus, then set a result and finish. release cancels the
 * pending post and drops the view and control.
 */
package com.quaralia.app.presenter2;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contract.SwitchContract;
import com.quaralia.app.presenter.MessageTypePresenter;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class SettingsPresenter implements SwitchContract.SwitchPresenter {
    private SwitchContract.SwitchView view;
    private ActivityControl activityControl;
    private SwitchContract.SwitchModel model;
    private Handler handler;

    public SettingsPresenter(ActivityControl activityControl, SwitchContract.SwitchView view) {
        this.activityControl = activityControl;
        this.view = view;
        // The model gets the application context and the host activity's launching intent.
        this.model = new MessageTypePresenter(activityControl.getContext().getApplicationContext(), activityControl.getActivity().getIntent());
    }

    @Override
    public void start() {
        // Created once and kept across repeated start calls; release clears it.
        if (handler == null) {
            handler = new Handler();
        }

        {
            // The list response redraws but does not hide loading; the indicator is shown after
            // this request is sent and is hidden in the status callbacks.
            model.requestSwitchList(new ResponseCallback() {
                @Override
                public void onResponse(Object obj) {
                    handleResponse((JsonObject) obj);
                }

                @Override
                public void onFailure(int i, @Nullable String str, @Nullable JsonObject jsonObject) {
                    if (activityControl != null) activityControl.toast(str);
                }

                public void handleResponse(JsonObject jsonObject) {
                    if (view != null)
                        view.showSwitchState(model.getSwitchMode() == 1, model.getSwitchStatus() == 0);
                }
            });
        }
        if (activityControl != null) {
            activityControl.showLoading();
        }
        // The status request is sent 200 ms after the list request. release removes it if it
        // has not yet run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 200L);
    }

    private void refreshData() {
        model.requestSwitchStatus(new ResponseCallback() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((JsonObject) obj);
            }

            @Override
            public void onFailure(int i, @Nullable String str, @Nullable JsonObject jsonObject) {
                // A failed status request hides loading and shows the server message.
                if (activityControl != null) {
                    activityControl.hideLoading();
                    activityControl.toast(str);
                }
            }

            public void handleResponse(JsonObject jsonObject) {
                if (activityControl != null && view != null) {
                    activityControl.hideLoading();
                    view.showSwitchState(model.getSwitchMode() == 1, model.getSwitchStatus() == 0);
                }
            }
        });
    }

    @Override
    public void loadSwitchState() {
        if (activityControl != null) {
            activityControl.showLoading();
        }
        model.requestSwitch(new ResponseCallback() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((JsonObject) obj);
            }

            @Override
            public void onFailure(int i, @Nullable String str, @Nullable JsonObject jsonObject) {
                if (activityControl != null) {
                    activityControl.hideLoading();
                    activityControl.toast(str);
                }
            }

            public void handleResponse(JsonObject jsonObject) {
                // On success this posts the event, sets result -1 and finishes the host activity.
                if (activityControl != null) {
                    activityControl.hideLoading();
                    Map<String, Object> hashMap = new HashMap();
                    hashMap.put("init", "1");
                    EventBus.getDefault().post(new ReceiverEvent(16640, hashMap));
                    activityControl.getActivity().setResult(-1);
                    activityControl.getActivity().finish();
                }
            }
        });
    }

    @Override
    public void setSwitchOn(Boolean isSwitchOn) {
        // Example: with mode 1 and isSwitchOn true nothing is sent; with mode 0 and true the
        // request goes out.
        if ((model.getSwitchMode() == 1) != isSwitchOn) {
            if (activityControl != null) {
                activityControl.showLoading();
            }
            model.requestSwitchState(isSwitchOn, new ResponseCallback() {
                @Override
                public void onResponse(Object obj) {
                    handleResponse((JsonObject) obj);
                }

                @Override
                public void onFailure(int i, @Nullable String str, @Nullable JsonObject jsonObject) {
                    // On failure the view is redrawn from the model, so the switch returns to its
                    // stored state.
                    if (activityControl != null && view != null) {
                        activityControl.hideLoading();
                        activityControl.toast(str);
                        view.showSwitchState(model.getSwitchMode() == 1, model.getSwitchStatus() == 0);
                    }
                }

                // Success only hides loading; the view keeps the state the user set.
                public void handleResponse(JsonObject jsonObject) {
                    if (activityControl != null) {
                        activityControl.hideLoading();
                    }
                }
            });
        }
    }

    @Override
    public void updateSwitch(Boolean switchChecked) {
        // Example: with status 0 and switchChecked true nothing is sent; with status 1 and true
        // the request goes out.
        if ((model.getSwitchStatus() == 0) != switchChecked) {
            if (activityControl != null) {
                activityControl.showLoading();
            }
            model.requestSwitchUpdate(switchChecked, new ResponseCallback() {
                @Override
                public void onResponse(Object obj) {
                    handleResponse((JsonObject) obj);
                }

                @Override
                public void onFailure(int i, @Nullable String str, @Nullable JsonObject jsonObject) {
                    if (activityControl != null && view != null) {
                        activityControl.hideLoading();
                        activityControl.toast(str);
                        view.showSwitchState(model.getSwitchMode() == 1, model.getSwitchStatus() == 0);
                    }
                }

                public void handleResponse(JsonObject jsonObject) {
                    if (activityControl != null) {
                        activityControl.hideLoading();
                    }
                }
            });
        }
    }

    @Override
    public void onToggle() {
        if (activityControl != null) {
            activityControl.showLoading();
        }
        model.requestSwitchConfig(new ResponseCallback() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((JsonObject) obj);
            }

            @Override
            public void onFailure(int i, @Nullable String str, @Nullable JsonObject jsonObject) {
                if (activityControl != null) {
                    activityControl.hideLoading();
                    activityControl.toast(str);
                }
            }

            public void handleResponse(JsonObject jsonObject) {
                if (activityControl != null) {
                    activityControl.hideLoading();
                    // Success shows the msg_ingnore_all_success string, posts the same event as
                    // loadSwitchState, and finishes the activity.
                    activityControl.toast(activityControl.getActivity().getString(R.string.msg_ingnore_all_success));

                    Map<String, Object> hashMap = new HashMap();
                    hashMap.put("init", "1");
                    EventBus.getDefault().post(new ReceiverEvent(16640, hashMap));

                    // Result code 2 differs from the -1 set by loadSwitchState, so the caller can
                    // tell the two exits apart.
                    activityControl.getActivity().setResult(2);
                    activityControl.getActivity().finish();
                }
            }
        });
    }

    @Override
    public void release() {
        if (handler != null) {
            // Removes the delayed refreshData post if it has not run, so no status request is sent
            // after release.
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
