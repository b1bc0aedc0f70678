package com.quaralia.ui.baseactivity.control;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The page control of an activity or fragment page: its views (nav bar, status page, loading
 * view), its status bar and its messages. Presenters get it in place of the page.
 */
public interface ActivityControl {

    Context getContext();

    Activity getActivity();

    /**
     * The fragment of a fragment page, null for an activity page.
     */
    Fragment getFragment();

    PageListener getPageListener();

    TitleBar getNbBar();

    /**
     * Puts bar in the place of the current nav bar.
     */
    void setNavbar(TitleBar bar);

    void setShowNbBar(boolean show);

    void setTitle(String title);

    /**
     * The page's root, a RelativeLayout: the page column (R.id.root_layout: nav bar, then content)
     * under the status page and loading views.
     */
    View getRootView();

    /**
     * The view at the top of the page column, the nav bar's root.
     */
    View getTopBarView();

    StatusViewControl getStatusPage();

    /**
     * Makes statusControl the page's status page.
     */
    void setStatusControl(StatusViewControl statusControl);

    /**
     * Hides the status page and goes back to the page's own one.
     */
    void resetStatus();

    StatusBarControl getStatusBarControl();

    int getStatusBarHeight();

    boolean isStatusBarTransparent();

    void setStatusBarTransparent(boolean transparent);

    /**
     * Dark status bar icons, for light page tops.
     */
    void setStatusBarDark(boolean dark);

    void setShowStatusBar(boolean show);

    /**
     * Whether the nav bar is moved below a transparent status bar.
     */
    void setStatusPadding(boolean padding);

    /**
     * Whether a swipe from the left edge closes the page.
     */
    void setSwipeBackEnable(boolean enable);

    void toast(String msg);

    void showLoading();

    void showLoading(String msg);

    void hideLoading();
}
