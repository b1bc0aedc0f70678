/*
 * Displays an ejs web page in a fragment and passes events between native controls and the page's
 * script handler. A newInstance overload stores the bean in the arguments. onViewCreated reads the
 * bean back, applies navigation and status bar settings from the page URL's query parameters,
 * builds the views and an EJSWebLoaderControl, and then calls prepare and start on that control.
 * Navigation bar clicks, searches, activity results and lifecycle calls are handed to the control
 * or its jsEventHandler. When a card view is set, the web view sits directly in the root layout
 * and its height switches between the card's minimum and maximum.
 */
package com.quaralia.ejs.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.R;
import com.quaralia.ejs.control.EJSWebLoaderControl;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5Bean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.ejs.epth5.view.Epth5EJSFragment;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.SearchBar;
import com.quaralia.ui.baseactivity.control.SessionManager;
import com.quaralia.ui.baseactivity.control.ThemeBean;
import com.quaralia.ui.baseactivity.control.ThemeManager;
import com.quaralia.ui.widget.cardview.CardView;

import java.util.HashMap;
import java.util.Map;

/**
 * ejs fragment.
 *
 */
public class EJSFragment extends FrmBaseFragment implements EJSPageView {
    /**
     * Created in initView once the web view is found and set to null in onDestroy; the navigation
     * and lifecycle handlers forward to it.
     */
    protected EJSWebLoaderControl control;
    protected EJSWebView wv;
    protected ProgressBar pb;
    protected SearchBar searchBar;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected EJSBean bean;
    protected RelativeLayout rlRoot;
    /**
     * Card heights in pixels, set only by the card newInstance overload; the web view starts at
     * minHeight and onNbRight switches between the two.
     */
    private int minHeight, maxHeight;
    public CardView cardView;
    /**
     * 导航条状态栏是否保留<br>0-不保留，1-保留
     */
    private String ejsReserveStatusbar = "0";
    /**
     * True while the status bar height has been added to the top bar margin, so reserveStatusbar
     * adds or removes it only once.
     */
    protected boolean reservedStatusbar = false;

    /**
     * newInstance
     *
     * @param bean
     * @return EJSFragment
     */
    public static EJSFragment newInstance(EJSBean bean) {
        EJSFragment f = new EJSFragment();
        Bundle args = new Bundle();
        args.putSerializable("bean", bean);
        int pageStype = bean.pageStyle;
        Uri uri = Uri.parse(bean.pageUrl);
        if (uri != null && uri.isHierarchical()) {
            String str = uri.getQueryParameter("ejs_pagestyle");
            if (!TextUtils.isEmpty(str)) {
                pageStype = NumberUtil.parseInt(str, pageStype);
            }
        }
        args.putInt("pageStyle", pageStype);
        f.setArguments(args);
        return f;
    }

    /**
     * newInstance
     *
     * @param bean
     * @return EJSFragment
     */
    public static EJSFragment newInstance(EJSBean bean, Epth5Bean epth5Bean) {
        // A supplied Epth5Bean, or a page URL that Epth5UriBean can parse, selects the
        // Epth5EJSFragment variant; anything else gets a plain EJSFragment.
        if (epth5Bean != null) {
            return Epth5EJSFragment.create(bean, epth5Bean);
        }
        if (bean != null && bean.pageUrl != null && Epth5UriBean.parse(bean.pageUrl) != null) {
            return Epth5EJSFragment.create(bean, epth5Bean);
        }
        return newInstance(bean);
    }

    /**
     * @param bean
     *            数据
     * @param minHeight
     *            卡片最小高度
     * @param maxHeight
     *            卡片最大高度
     * @param cardView
     *            卡片控件
     * @return EJSFragment
     */
    public static EJSFragment newInstance(EJSBean bean, int minHeight, int maxHeight,
            CardView cardView) {
        EJSFragment f = newInstance(bean);
        // These are set as fields rather than arguments, so a fragment that the system recreates
        // from its arguments has no card view or heights.
        f.cardView = cardView;
        f.minHeight = minHeight;
        f.maxHeight = maxHeight;
        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bean must be read before initNavigator, which parses its page URL, and initView must
        // create the control before prepare and start run.
        setLayout(R.layout.ejs_fragment);
        bean = (EJSBean) getArguments().getSerializable("bean");
        initNavigator();
        initView();
        control.prepare();
        control.start();
    }

    /**
     * init wv
     *
     */
    protected void initView() {
        pb = (ProgressBar) findViewById(com.quaralia.ejs.R.id.pb);
        // A failed lookup or cast leaves wv null, and the rest of view setup, including creation
        // of the control, is skipped.
        try {
            wv = (EJSWebView) findViewById(com.quaralia.ejs.R.id.wv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wv == null) {
            return;
        }
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(com.quaralia.ejs.R.id.swipeRefreshLayout);
        // Pull-to-refresh starts disabled until the page enables it through setSwipeRefreshEnable;
        // a pull is passed to the page's refresh handler.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                control.jsEventHandler.refresh();
            }
        });
        rlRoot = (RelativeLayout) findViewById(com.quaralia.ejs.R.id.llContent);
        if (cardView != null) {
            // In card mode the swipe layout's children are removed and the web view is added
            // straight to the root at the card's minimum height.
            swipeRefreshLayout.removeAllViews();
            rlRoot.setMinimumHeight(minHeight);
            ViewGroup.LayoutParams params = wv.getLayoutParams();
            params.height = minHeight;
            wv.setLayoutParams(params);
            rlRoot.addView(wv);
        }
        control = new EJSWebLoaderControl(this, bean, wv);
        if (pageControl != null) {
            // A search bar is built only when the navigation bar is not a SessionManager.
            if (!(pageControl.getNbBar() instanceof SessionManager)) {
                searchBar = new SearchBar(pageControl);
                searchBar.init();
            }
        }
    }

    @Override
    public CardView getCardView() {
        return cardView;
    }

    @Override
    public ActivityControl getPageControl() {
        return pageControl;
    }

    @Override
    public EJSWebLoaderControl getWebloaderControl() {
        return control;
    }

    @Override
    public EJSWebView getEjsWebView() {
        return wv;
    }

    @Override
    public void setEJSBean(EJSBean bean) {
        this.bean = bean;
    }

    @Override
    public SearchBar getSearchBar() {
        return searchBar;
    }

    @Override
    public EJSBean getEJSBean() {
        return bean;
    }

    @Override
    public ProgressBar getProgressBar() {
        return pb;
    }

    @Override
    public void setSwipeRefreshEnable(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    @Override
    public void setSwipeRefreshColor(int colorRes) {
        swipeRefreshLayout.setColorSchemeColors(colorRes);
    }

    @Override
    public void setSwipeRefreshing(boolean expand) {
        swipeRefreshLayout.setRefreshing(expand);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (control != null) {
            control.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Only the control's own permission request code goes to the control; other codes take the
        // default handling.
        if (requestCode == EJSWebLoaderControl.REQUEST_CODE_PERMISSION && control != null) {
            control.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (control != null) {
            control.resume();
        }
    }

    @Override
    public void onPause() {
        // The control is paused before the base class pauses.
        if (control != null) {
            control.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (wv != null) {
            // Child views of the web view are removed before the base class tears down the
            // fragment's view.
            wv.removeAllViews();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The control is destroyed before super.onDestroy, and both references are cleared
        // afterwards.
        if (control != null) {
            control.destroy();
        }
        super.onDestroy();
        if (pageControl != null) {
            pageControl = null;
        }
        if (control != null) {
            control = null;
        }
    }

    @Override
    public void onNbRight(View view, int which) {
        super.onNbRight(view, which);
        if (cardView != null) {
            // In card mode which == 1 expands the web view to maxHeight and any other value
            // collapses it to minHeight before the card-specific script event; outside card mode
            // only the plain right-click event is sent.
            if (which == 1) {
                ViewGroup.LayoutParams params = wv.getLayoutParams();
                params.height = maxHeight;
                wv.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = wv.getLayoutParams();
                params.height = minHeight;
                wv.setLayoutParams(params);
            }
            control.jsEventHandler.onCardRightClick(which);
        } else {
            control.jsEventHandler.onRightClick(which);
        }
    }

    @Override
    public void onNbLeft(View view) {
        super.onNbLeft(view);
        // A left button tagged close runs the base back action directly, bypassing the page
        // script; any other left click goes to the page.
        if (view.getTag() != null && "close".equals(view.getTag().toString())) {
            super.onNbBack();
        } else {
            control.jsEventHandler.onLeftClick();
        }
    }

    @Override
    public void onNbTitle(View view) {
        super.onNbTitle(view);
        control.jsEventHandler.onTitleClick(0);
    }

    @Override
    public void onNbBack() {
        // If the page registered an OnClickNbBack handler, the page decides what back does;
        // otherwise the control goes back itself with false.
        if (control.jsEventHandler.isRegistered("OnClickNbBack")) {
            control.jsEventHandler.goBack();
        } else {
            control.goBack(false);
        }
    }

    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();
        // Clearing the search box reports an empty keyword to the page.
        Map<String, Object> searchParams = new HashMap<>();
        searchParams.put("keyword", "");
        control.jsEventHandler.onSearch(searchParams);
    }

    @Override
    public void onNbSearch(String key) {
        super.onNbSearch(key);
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before each quote would be doubled too. Example: a'b\ becomes a'b\\, then a\'b\\.
        key = key.replace("\\", "\\\\");
        key = key.replace("'", "\\'");
        Map<String, Object> searchParams = new HashMap<>();
        searchParams.put("keyword", key);
        control.jsEventHandler.onSearch(searchParams);
    }

    @Override
    public void initNavigator() {
        // Without a page URL none of the navigation, status bar or background settings are
        // applied.
        if (bean.pageUrl == null) {
            return;
        }
        Uri uri = Uri.parse(bean.pageUrl);
        if (pageControl != null && uri != null && uri.isHierarchical()) {
            if (pageControl.getNbBar() != null) {
                // The color is accepted only if 6 or 8 characters remain after double quotes are
                // stripped; e.g. "1E90FF" becomes #1E90FF. The new theme keeps the current theme's
                // images and uses the page URL as its id.
                String topbarBackground = uri.getQueryParameter("ejs_nav_bgcolor");
                if (!TextUtils.isEmpty(topbarBackground)) {
                    topbarBackground = topbarBackground.replace("\"", "");
                    int len = topbarBackground.length();
                    if (len == 6 || len == 8) {
                        ThemeBean currentTheme = ThemeManager.getInstance().getCurrentTheme();
                        ThemeBean h5bean = new ThemeBean();
                        h5bean.otherImage = currentTheme.otherImage;
                        h5bean.otherImage2 = currentTheme.otherImage2;
                        h5bean.themeId = bean.pageUrl;
                        topbarBackground = "#" + topbarBackground;
                        h5bean.topbarBackground = topbarBackground;
                        // A color that isDark rates as dark gets the white back icon, white text
                        // and a non-dark status bar; otherwise the current theme's icon and text
                        // colors stay and the status bar is set dark.
                        if (isDark(topbarBackground)) {
                            h5bean.topbarBackImage = R.mipmap.img_back_nav_btn_white;
                            h5bean.topbarButtonTextColor = R.color.white;
                            h5bean.topbarTitleTextColor = R.color.white;
                            pageControl.setStatusBarDark(false);
                        } else {
                            h5bean.topbarBackImage = currentTheme.topbarBackImage;
                            h5bean.topbarButtonTextColor = currentTheme.topbarButtonTextColor;
                            h5bean.topbarTitleTextColor = currentTheme.topbarTitleTextColor;
                            pageControl.setStatusBarDark(true);
                        }
                        pageControl.getNbBar().applyTheme(h5bean);
                    }
                }

                // With ejs_show_speech=1, the speech plugin enabled and a SessionManager
                // navigation bar, the speech button is clicked after 200 ms; callOnClick needs API
                // 15, so older devices skip the click.
                String show_speech = uri.getQueryParameter("ejs_show_speech");
                if (TextUtils.equals("1", show_speech)) {
                    // 支持语音时自动点击语音按钮
                    if (UserSession.getInstance().isPluginEnabled("speech")) {
                        if (pageControl.getNbBar() instanceof SessionManager) {
                            ((SessionManager) pageControl.getNbBar()).speechButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        ((SessionManager) pageControl.getNbBar()).speechButton.callOnClick();
                                    }
                                }
                            }, 200);
                        }
                    }
                }
                String isShowBottomLine = uri.getQueryParameter("ejs_nav_line");
                // Only an explicit 0 hides the bar's bottom line.
                if (TextUtils.equals(isShowBottomLine, "0")) {
                    pageControl.getNbBar().hideLine();
                }

                String pagetitle = uri.getQueryParameter("ejs_pagetitle");
                if (!TextUtils.isEmpty(pagetitle)) {
                    pageControl.setTitle(pagetitle);
                }
            } else {// 无导航条时，根据背景色判断状态栏是否反色处理
                String topbarBackground = uri.getQueryParameter("ejs_nav_bgcolor");
                if (!TextUtils.isEmpty(topbarBackground)) {
                    topbarBackground = topbarBackground.replace("\"", "");
                    int len = topbarBackground.length();
                    if (len == 6 || len == 8) {
                        if (isDark(topbarBackground)) {
                            pageControl.setStatusBarDark(false);
                        } else {
                            pageControl.setStatusBarDark(true);
                        }
                    }
                }
            }
        }
        // ejsReserveStatusbar is replaced by the URL's value, which is null when absent, so
        // reserveStatusbar then does nothing.
        if (uri != null && uri.isHierarchical()) {
            // 导航条状态栏是否保留
            ejsReserveStatusbar = uri.getQueryParameter("ejs_reserve_statusbar");
            // Page style -1, which EJSCardView sets on its beans, reserves the status bar right
            // away; this reads bean.pageStyle, not the style stored in the arguments.
            if (bean.pageStyle == -1) {
                // 页面样式为-1时处理状态栏保留操作
                reserveStatusbar(true);
            }

            // 页面背景色处理
            try {
                String ejs_wv_bgcolor = uri.getQueryParameter("ejs_wv_bgcolor");
                // Only a 6-digit value is used, applied to the parent of the top bar view; a bad
                // hex string makes Color.parseColor throw, and the catch absorbs it.
                if (ejs_wv_bgcolor != null && ejs_wv_bgcolor.length() == 6) {
                    // HTML样式背景色转为Android样式色值
                    String bgColor = "#" + ejs_wv_bgcolor;
                    ViewParent viewParent = pageControl.getTopBarView().getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).setBackgroundColor(Color.parseColor(bgColor));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reserveStatusbar(boolean status) {
        // Acts only when ejs_reserve_statusbar was 1. Example with status bar height 72 and margin
        // 0: true sets the margin to 72 once, and repeated true calls change nothing; false
        // returns it to 0 only if it was reserved and the margin is at least 72.
        if (TextUtils.equals(ejsReserveStatusbar, "1")) {
            int statusBarHeight = pageControl.getStatusBarHeight();
            View topBarView = pageControl.getTopBarView();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topBarView.getLayoutParams();
            if (status && !reservedStatusbar) { // 状态栏保留的需要添加相应的上边距，否则会顶格显示
                lp.topMargin += statusBarHeight;
                reservedStatusbar = true;
            } else if (!status && lp.topMargin >= statusBarHeight && reservedStatusbar) {
                lp.topMargin -= statusBarHeight;
                reservedStatusbar = false;
            }
            topBarView.setLayoutParams(lp);
        }
    }

    @Override
    public void pullRefresh() {
        if (control != null) {
            control.pullRefresh();
        }
    }

    /**
     * 按亮度判断颜色是否为深色
     *
     * @param color
     *            色值，取后6位
     * @return isDark
     */
    protected boolean isDark(String color) {
        // Takes the last six characters as RRGGBB, so #AARRGGBB works too, and weighs them as
        // 0.299 R + 0.587 G + 0.114 B. Example: #1E90FF gives 30, 144 and 255, and 8.97 + 84.528 +
        // 29.07 = 122.568, below 192, so it counts as dark; white scores 255 and does not. Input
        // shorter than six characters or with non-hex digits returns false.
        int len = color.length();
        if (len < 6) {
            return false;
        }
        color = color.substring(color.length() - 6);
        String rString = color.substring(0, 2), gString = color.substring(2, 4), bString = color.substring(4, 6);
        int r, g, b;
        try {
            r = Integer.parseInt(rString, 16);
            g = Integer.parseInt(gString, 16);
            b = Integer.parseInt(bString, 16);
        } catch (Exception e) {
            return false;
        }
        double dvalue = r * 0.299 + g * 0.587 + b * 0.114;

        if (dvalue >= 192) {
            return false;
        } else {
            return true;
        }
    }
}
