/*
 * A settings list's view, presenter and model. The view returns its RelativeLayout rows and shows
 * each item as three strings. The model gives items both as SettingItemBean objects and as string
 * maps, and its requests, for the whole list or by position, answer through ResponseCallback.
 */
package com.quaralia.app.contract;

import android.widget.RelativeLayout;

import com.quaralia.app.bean.SettingItemBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

/**
 * setting_item module contract - MVP pattern
 */
public interface SettingItemContract {

    interface SettingItemView extends PageControl {
        void showItem(String text, String data, String name);
        void showTitle(String pageTitle);
        /**
         * Returns the row layouts themselves rather than data.
         */
        List<RelativeLayout> getItemViews();
        void showDivider(boolean show);
    }

    interface SettingItemPresenter extends BasePresenter {
        void release();
        void onItemClick();
        void onReset();
        void onSave();
    }

    interface SettingItemModel {
        List<SettingItemBean> getItems();
        List<Map<String, String>> getItemMaps();
        void requestItems(ResponseCallback callback);
        void requestItem(int position, ResponseCallback callback);
        /**
         * Takes the list synchronously with no callback, unlike the model's requests.
         */
        void saveItems(List<SettingItemBean> items);
        void clearItems();
    }
}
