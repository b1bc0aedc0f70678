/*
 * A payment's view, presenter and model. The model's single request takes a Context and a String
 * and reports through a raw ResponseCallback, and the view shows the outcome as two strings.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

/**
 * pay module contract - MVP pattern
 */
public interface PayContract {

    interface PayView extends PageControl {
        void showPayResult(String status, String msg);
    }

    interface PayPresenter extends BasePresenter {
        void release();
        void onPayMethodSelected(String result);
    }

    interface PayModel {
        String getPayUrl();
        void requestPay(Context context, String info, ResponseCallback callback);
        String getPayStatus();
    }
}
