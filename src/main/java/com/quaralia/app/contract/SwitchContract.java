/*
 * An on/off switch's view, presenter and model. The model returns mode and status as ints and has
 * six requests, each answering through ResponseCallback. The view takes two booleans.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

/**
 * switch module contract - MVP pattern
 */
public interface SwitchContract {

    interface SwitchView extends PageControl {
        void showSwitchState(boolean on, boolean state);
    }

    interface SwitchPresenter extends BasePresenter {
        void loadSwitchState();
        void onToggle();
        /**
         * updateSwitch and setSwitchOn take a boxed Boolean, so null can be passed, unlike
         * requestSwitchState's primitive boolean.
         */
        void updateSwitch(Boolean status);
        void setSwitchOn(Boolean on);
        void release();
    }

    interface SwitchModel {
        int getSwitchMode();
        int getSwitchStatus();
        void requestSwitch(ResponseCallback callback);
        void requestSwitchUpdate(Boolean status, ResponseCallback callback);
        void requestSwitchState(boolean on, ResponseCallback callback);
        void requestSwitchStatus(ResponseCallback callback);
        void requestSwitchList(ResponseCallback callback);
        void requestSwitchConfig(ResponseCallback callback);
    }
}
