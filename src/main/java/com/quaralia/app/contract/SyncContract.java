/*
 * A sync task's view, presenter and model. The view gets progress as two longs plus a preformatted
 * percent string. The model's requestSync delivers a String through its callback, while its
 * getters supply flags and identifiers.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

/**
 * sync module contract - MVP pattern
 */
public interface SyncContract {

    interface SyncView extends PageControl {
        void showSyncStart();
        /**
         * The percent arrives already as a String, so the view does no arithmetic on the longs to
         * display it.
         */
        void showSyncProgress(long data, long total, String percent);
        void showSyncResult(String msg, String data);
        void showSyncError();
        void hideSyncDialog();
    }

    interface SyncPresenter extends BasePresenter {
        @Override
        void start();
        void onSyncFinished();
        void startSync();
        void pauseSync();
        void resumeSync();
        void release();
        void cancelSync();
    }

    interface SyncModel {
        void requestSync(ResponseCallback<String> callback);
        boolean isFirstSync();
        boolean isAutoSync();
        boolean isWifiOnly();
        String getDeviceId();
        String getUserId();
        String getSyncToken();
        String getFileName();
    }
}
