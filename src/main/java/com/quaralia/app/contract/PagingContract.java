/*
 * A paged list of List<Map<String, Object>> rows, split into view, presenter and model. The model
 * holds a page index and a size behind getters and a setter. Its requests by index, position or
 * size report through ResponseCallback. The view receives everything in one showPage call: two
 * booleans, the rows and an int.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

/**
 * paging module contract - MVP pattern
 */
public interface PagingContract {

    interface PagingView extends PageControl {
        /**
         * The two booleans come first and the int comes last, so an argument order slip still
         * compiles when booleans are swapped.
         */
        void showPage(boolean hasData, boolean empty, List<Map<String, Object>> listData, int data);
    }

    interface PagingPresenter extends BasePresenter {
        void loadFirstPage();
        void loadNextPage();
        void onRefresh();
        void onPageSelected(int index);
        void setRefreshing(boolean refreshing);
        void onScrollEnd();
        void onPullToRefresh();
        void onLoadFailed();
        void release();
        void onItemRemoved(int position);
        void onPageSize(int size);
        boolean hasMore();
    }

    interface PagingModel {
        List<Map<String, Object>> getPageItems();
        int getPageIndex();
        /**
         * The index can be set here or passed per call to requestPage.
         */
        void setPageIndex(int index);
        int getPageSize();
        void requestPage(int index, ResponseCallback callback);
        void requestPageDelete(int position, ResponseCallback callback);
        void requestPageUpdate(int position, ResponseCallback callback);
        void requestPageRefresh(int size, ResponseCallback callback);
        void requestPageCount(int position, ResponseCallback callback);
        /**
         * This is the only request in this model with no callback.
         */
        void requestSearch(String keyword);
        void requestAllPages(ResponseCallback callback);
        void clearPages();
        String getKeyword();
        /**
         * Mirrors the presenter's hasMore.
         */
        boolean hasNextPage();
    }
}
