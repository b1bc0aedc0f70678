/*
 * A login view and presenter with no model interface, so the presenter's data source is left to
 * its implementation. The view's message parameter is @Nullable, so null is a legal argument.
 */
package com.quaralia.app.contract;

import android.support.annotation.Nullable;

import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

/**
 * auth module contract - MVP pattern
 */
public interface AuthContract {

    interface AuthView extends PageControl {
        void showLoading();
        void showMessage(@Nullable String msg);
        void showLoginInfo(String token, String uid, String userId, String phone);
        /**
         * The new settings took effect.
         */
        void onEnvChanged();
    }

    interface AuthPresenter extends BasePresenter {
        void login();
        void submitLogin(String phone, String code, String code1, String type);
        /**
         * Returns its verdict on four strings directly as a boolean, not through the view.
         */
        boolean validateLogin(String token, String uid, String token1, String token2);
    }
}
