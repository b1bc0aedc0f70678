/*
 * Builds one page and holds its parts: it inflates frm_page, puts a DefaultTitleBar at the top of
 * the root_layout column, wraps the R.id.baseContent view in a default status page and keeps the
 * loading view. StatusBarControl reads the current bar through getTopBarView, so any change of bar
 * is followed by applyPadding. Status bar setters store a flag on StatusBarControl and then
 * reapply it. Swapping status pages keeps the default one, which resetStatus returns to.
 */
package com.quaralia.ui.baseactivity.control;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.ui.R;

/**
 * The page control of FrmBaseActivity and FrmBaseFragment. It builds the page of layout frm_page:
 * the nav bar on top of the content frame (R.id.baseContent), and over them the status page and
 * the loading view.
 */
public class FrmPageControl implements ActivityControl {
    private final Activity activity;
    private final Fragment fragment;
    private final PageListener pageListener;
    private final View rootView;
    private final LinearLayout rootLayout;
    private final View loadingView;
    private final TextView loadingText;
    private final StatusViewControl defaultStatus;
    /**
     * Built with this before the constructor body runs; it only keeps the reference, so the nav
     * bar must exist before its applyPadding is first called.
     */
    private final StatusBarControl statusBarControl = new StatusBarControl(this);
    /**
     * The status page in use; it changes only through setStatusControl and resetStatus.
     */
    private StatusViewControl statusPage;
    private TitleBar nbBar;
    private boolean swipeBackEnable = true;

    /**
     * @param fragment the fragment of a fragment page, else null
     * @param parent   the view the page will be put in, if known
     */
    public FrmPageControl(Activity activity, Fragment fragment, PageListener pageListener, ViewGroup parent) {
        this.activity = activity;
        this.fragment = fragment;
        this.pageListener = pageListener;
        // attachToRoot is false, so parent only supplies layout params and may be null; whoever
        // hosts the page adds getRootView to the screen.
        rootView = LayoutInflater.from(activity).inflate(R.layout.frm_page, parent, false);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);
        loadingView = rootView.findViewById(R.id.frm_page_loading);
        loadingText = (TextView) rootView.findViewById(R.id.frm_page_loading_text);
        // Both fields start as the same object, which is how resetStatus gets back to the page's
        // own status page.
        statusPage = defaultStatus = new StatusViewControl(this, (FrameLayout) rootView.findViewById(R.id.frm_status),
                rootView.findViewById(R.id.baseContent));
        nbBar = new DefaultTitleBar(activity, pageListener);
        // Index 0 places the bar above the content in the column.
        rootLayout.addView(nbBar.getNbRoot(), 0);
        // Only the top padding is applied here; window flags and the status bar colour stay as
        // they are until a status bar setter calls applyStyle.
        statusBarControl.applyPadding();
    }

    public boolean isSwipeBackEnable() {
        return swipeBackEnable;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public PageListener getPageListener() {
        return pageListener;
    }

    @Override
    public TitleBar getNbBar() {
        return nbBar;
    }

    @Override
    public void setNavbar(TitleBar bar) {
        // The old bar's position is read before it is removed so the new bar takes the same slot.
        int index = rootLayout.indexOfChild(nbBar.getNbRoot());
        rootLayout.removeView(nbBar.getNbRoot());
        nbBar = bar;
        rootLayout.addView(bar.getNbRoot(), index);
        // The status bar padding sits on the bar's root, so the new bar needs it applied again.
        statusBarControl.applyPadding();
    }

    @Override
    public void setShowNbBar(boolean show) {
        if (show) {
            nbBar.show();
        } else {
            nbBar.hide();
        }
    }

    @Override
    public void setTitle(String title) {
        nbBar.setTitle(title);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public View getTopBarView() {
        return nbBar.getNbRoot();
    }

    @Override
    public StatusViewControl getStatusPage() {
        return statusPage;
    }

    @Override
    public void setStatusControl(StatusViewControl statusControl) {
        // The previous status page is not hidden here; resetStatus hides only the one current at
        // that time.
        statusPage = statusControl;
    }

    @Override
    public void resetStatus() {
        // Hiding shows its content view again before the default is restored; the default is not
        // shown.
        statusPage.hide();
        statusPage = defaultStatus;
    }

    @Override
    public StatusBarControl getStatusBarControl() {
        return statusBarControl;
    }

    @Override
    public int getStatusBarHeight() {
        Resources res = activity.getResources();
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means not found
        // and gives a height of 0, which also leaves no padding above the nav bar.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    @Override
    public boolean isStatusBarTransparent() {
        return statusBarControl.transparent;
    }

    @Override
    public void setStatusBarTransparent(boolean transparent) {
        statusBarControl.transparent = transparent;
        // applyStyle ends by reapplying the padding, since the padding depends on transparent.
        statusBarControl.applyStyle();
    }

    @Override
    public void setStatusBarDark(boolean dark) {
        statusBarControl.dark = dark;
        statusBarControl.applyStyle();
    }

    @Override
    public void setShowStatusBar(boolean show) {
        statusBarControl.show = show;
        statusBarControl.applyStyle();
    }

    @Override
    public void setStatusPadding(boolean padding) {
        statusBarControl.padding = padding;
        statusBarControl.applyPadding();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        showLoading(activity.getString(R.string.frm_page_loading_msg));
    }

    @Override
    public void showLoading(String msg) {
        loadingText.setText(msg);
        // The loading view is separate from the status page, so either can show regardless of the
        // other.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }
}
