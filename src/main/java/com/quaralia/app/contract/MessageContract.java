/*
 * A message list's view, presenter and model, with messages as List<Map<String, String>> rows. The
 * view can replace the list, append to it, or take a second list alongside it. The model requests
 * by int type, by keyword or all at once, and only postMessage uses a typed JsonObject callback.
 */
package com.quaralia.app.contract;

import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * message module contract - MVP pattern
 */
public interface MessageContract {

    interface MessageView extends PageControl {
        void showMessagesAndUnread(@NonNull List<Map<String, String>> messages, @NonNull List<Map<String, String>> msg1);
        void showMessages(@NonNull List<Map<String, String>> list);
        void appendMessages(List<Map<String, String>> list);
        void showEmpty();
    }

    interface MessagePresenter extends BasePresenter {
        void loadMessages();
        void onMessageClick(Map<String, String> item);
        void onTabSelected(int tab);
        void onRefresh();
        void onLoadMore();
        void onDeleteAll();
        void release();
        /**
         * Returns the count directly, whereas the model's requestUnread delivers through a
         * callback.
         */
        int getUnreadCount();
    }

    interface MessageModel {
        List<Map<String, String>> getMessages();
        List<Map<String, String>> getCachedMessages();
        void requestMessages(int type, ResponseCallback callback);
        void requestAll(ResponseCallback callback);
        void requestByKeyword(String keyword, ResponseCallback callback);
        void postMessage(int type, Map<String, String> data, ResponseCallback<JsonObject> callback);
        void requestUnread(ResponseCallback callback);
    }
}
