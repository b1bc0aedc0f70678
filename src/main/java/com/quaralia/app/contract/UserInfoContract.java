/*
 * A user details screen for viewing and editing, split into view, presenter and model. Field data
 * moves as List<Map<String, Object>>, and a single field as a position plus a map. The model has
 * one callback request per field action, each keyed by position. The view has separate calls to
 * show saving, show the save result and hide saving, and the presenter can register a
 * ReceiverEvent.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * user_info module contract - MVP pattern
 */
public interface UserInfoContract {

    interface UserInfoView extends PageControl {
        void showUserInfo();
        /**
         * Receives the raw JsonObject, so the view parses the fields itself.
         */
        void showUserDetail(JsonObject userDetail);
        void showFields(List<Map<String, Object>> groups);
        void hideFields();
        void showSaving();
        void showSaveResult();
        void hideSaving();
        /**
         * Nested inside the view interface, so outside code refers to it as
         * UserInfoView.ResultCallback. onResult takes a plain Object, so a receiver must cast it.
         */
        interface ResultCallback {
            void onResult(Object result);
        }
    }

    interface UserInfoPresenter extends BasePresenter {
        void loadUserInfo();
        int getEditMode();
        void onBackPressed();
        /**
         * These four field callbacks share one signature of a position and the field's map,
         * matching the model's position-keyed field requests.
         */
        void onFieldChanged(int position, Map<String, Object> item);
        void onFieldUpdated(int position, Map<String, Object> item);
        void onFieldValidated(int position, Map<String, Object> item);
        void onFieldSelected(int position, Map<String, Object> item);
        void saveUserInfo();
        void setEditable(boolean editable);
        void onAvatarClick();
        void onPhotoPicked();
        void onDateSelected();
        void onGenderChanged();
        void onAddressChanged();
        void registerReceiver(ReceiverEvent receiverEvent);
    }

    interface UserInfoModel {
        void clearUserInfo();
        void requestUserInfo(Context context, ResponseCallback<JsonObject> callback);
        void requestUserSave(Context context, ResponseCallback<JsonObject> callback);
        /**
         * Field requests identify a field by position alone and answer through raw callbacks.
         */
        void requestFieldSave(int position, ResponseCallback callback);
        void requestFieldUpdate(int position, ResponseCallback callback);
        void requestFieldDelete(int position, ResponseCallback callback);
        void requestFieldValidate(int position, ResponseCallback callback);
        void requestFieldOptions(int position, ResponseCallback callback);
        void requestFieldDetail(int position, ResponseCallback callback);
        /**
         * isEdit is a primitive boolean, while the presenter switches editing through setEditable.
         */
        void requestEdit(boolean isEdit, ResponseCallback callback);
        void requestAvatar(ResponseCallback callback);
        /**
         * The only callback in this model typed with Boolean.
         */
        void requestPermission(ResponseCallback<Boolean> callback);
        void requestLogout(ResponseCallback callback);
        int getUserType();
        List<Map<String, Object>> getFields();
        List<Map<String, Object>> getFieldValues();
        String getUserName();
    }
}
