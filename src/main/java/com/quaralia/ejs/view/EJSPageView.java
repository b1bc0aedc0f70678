/*
 * Contract for the page that hosts an EJSWebView. It hands out the web view, progress bar, card,
 * page control, search bar and loader control, and holds the EJSBean. It also lets callers drive
 * the navigator, swipe-to-refresh state and colour, status bar reservation and a pull refresh.
 */
package com.quaralia.ejs.view;

import android.widget.ProgressBar;

import com.quaralia.ejs.control.EJSWebLoaderControl;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.SearchBar;
import com.quaralia.ui.widget.cardview.CardView;

/**
 * @description：EJSPage接口
 */

public interface EJSPageView {

    EJSWebView getEjsWebView();

    ProgressBar getProgressBar();

    CardView getCardView();

    ActivityControl getPageControl();

    SearchBar getSearchBar();

    EJSWebLoaderControl getWebloaderControl();

    EJSBean getEJSBean();

    void initNavigator();

    void setEJSBean(EJSBean bean);

    /**
     * 设置SRL是否可用
     */
    void setSwipeRefreshEnable(boolean enable);

    /**
     * 设置SRL刷新状态
     */
    void setSwipeRefreshing(boolean refreshing);

    /**
     * 设置刷新圈颜色
     */
    void setSwipeRefreshColor(int iColor);

    /**
     * 隐藏或显示状态栏
     */
    void reserveStatusbar(boolean reserve);

    /**
     * 下拉刷新
     */
    void pullRefresh();
}
