/*
 * A list view, a Loader offering load, paged load and cancel, and a model. Loader extends no other
 * interface, so it carries none of BasePresenter's methods. loadPage and requestListPage share the
 * same Boolean and int parameters, and the boxed Boolean admits null.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

/**
 * list_data module contract - MVP pattern
 */
public interface ListDataContract {

    interface ListDataView extends PageControl {
        void showListData(List<Map<String, Object>> listData);
    }

    interface Loader {
        void load();
        void loadPage(Boolean result, int height);
        void cancelLoad();
    }

    interface ListDataModel {
        List<Map<String, Object>> getListData();
        void requestListData(ResponseCallback callback);
        void requestListPage(Boolean result, int height, ResponseCallback callback);
    }
}
