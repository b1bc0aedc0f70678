/*
 * Three nested interfaces split an account screen into a view that extends PageControl and only
 * receives display calls, a presenter that extends BasePresenter, and a model whose loading and
 * refresh methods report through ResponseCallback. None of the three refers to another, so the
 * implementing classes connect them.
 */
package com.quaralia.app.contract;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

/**
 * account module contract - MVP pattern
 */
public interface AccountContract {

    interface AccountView extends PageControl {
        void showTitle(String status);
        void showEmptyState();
        void showStatus(String type);
        void showWarning(String id);

        void showSuccess();

        void showFailure(String orderId);
    }

    interface AccountPresenter extends BasePresenter {
        boolean isLoggedIn();
        void checkAccount();
        void release();
    }

    interface AccountModel {
        void loadAccount(Context context, ResponseCallback callback);
        boolean isActive();
        String getAccountId();
        String getAccountName();
        String getToken();
        String getAccountType();
        boolean isExpired();
        String getRefreshToken();
        /**
         * This callback is typed with Void, while the other callbacks in this model are raw.
         */
        void requestAccount(ResponseCallback<Void> callback);
        void saveAccount();
        void removeAccount();
        void clearAccount(Context context);
        void refreshAccount(@Nullable ResponseCallback callback);
    }
}
