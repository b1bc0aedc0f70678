/*
 * A main page's view, presenter and model, built around a List<MainPageBean>. The model loads
 * pages with a Context and reports through ResponseCallback. The presenter declares onPagesLoaded
 * to receive the list with a tab count, and the view shows pages with an int code.
 * registerReceiver accepts a ReceiverEvent.
 */
package com.quaralia.app.contract;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.quaralia.app.bean.MainPageBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * main_page module contract - MVP pattern
 */
public interface MainPageContract {

    interface MainPageView extends PageControl {
        void showPages(List<MainPageBean> fragments, int code);
        /**
         * The fragment manager is typed as Object, so an implementation has to cast it before
         * calling any manager methods.
         */
        void showFragment(Fragment selectedFragment, Object fragmentManager);
        void showTab(String key, boolean activated);
    }

    interface MainPagePresenter extends BasePresenter {
        void loadPages();
        void onPagesLoaded(List<MainPageBean> pages, int tabCount);
        void refreshPages();
        void onPageChange();
        MainPageBean getPage(int pos);
        void release();
        void registerReceiver(ReceiverEvent receiverEvent);
    }

    interface MainPageModel {
        void initPages(Context context);
        List<MainPageBean> getPages();
        /**
         * Takes a start index along with the list.
         */
        void savePages(List<MainPageBean> pages, int startIndex);
        int getPageCount();
        boolean isLoaded();
        boolean isEmpty();
        void requestPageList(Context context, ResponseCallback callback);
        void requestPages(Context context, ResponseCallback callback);
        /**
         * isRefresh is a boxed Boolean, so null is a legal argument as well as true and false.
         */
        void requestPageUpdate(Context context, Boolean isRefresh, ResponseCallback callback);
        void requestPageConfig(Context context, ResponseCallback<JsonObject> callback);
    }
}
