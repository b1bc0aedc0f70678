/*
 * Shows an ejs page as a fragment inside a card's content container. Each add builds an
 * EJSFragment tagged with the container id and page URL, first removing any fragment already under
 * that tag. The newest fragment is kept so refresh can trigger its pull-to-refresh.
 */
package com.quaralia.ejs.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.widget.cardview.CardView;

/**
 * EJS卡片视图.
 */

public class EJSCardView extends CardView {
    /**
     * Newest fragment from createFragment; while it is null, refresh does nothing.
     */
    private EJSFragment fragment;

    /**
     * The constructor
     * 
     * @param context
     *            上下文
     */
    public EJSCardView(Context context) {
        super(context);
    }

    /**
     * 添加ejs Fragment视图
     * 
     * @param activity
     *            集成FragmentActivity
     * @param bean
     *            ejs信息
     */
    public void addFragment(AppCompatActivity activity, EJSBean bean, int type) {
        Fragment f = createFragment(activity, bean, type, 0);
        if (f != null) {
            addContent(activity, f, type, this.flContent.getId() + ":" + bean.pageUrl);
        }
    }

    /**
     * 添加ejs Fragment视图
     *
     * @param activity
     *            集成FragmentActivity
     * @param bean
     *            ejs信息
     */
    public void addFragment(AppCompatActivity activity, EJSBean bean, int type, int version) {
        Fragment f = createFragment(activity, bean, type, version);
        if (f != null) {
            addContent(activity, f, type, version, this.flContent.getId() + ":" + bean.pageUrl);
        }
    }

    /**
     * 刷新ejs视图
     */
    public void refresh() {
        if (fragment != null) {
            fragment.pullRefresh();
        }
    }

    private Fragment createFragment(AppCompatActivity activity, EJSBean bean, int type, int version) {
        // Returns null when the activity, bean or content container is missing, and the callers
        // then add nothing.
        if (activity == null || bean == null || this.flContent == null) {
            return null;
        }
        // Forcing page style -1 makes EJSFragment.initNavigator call reserveStatusbar(true), which
        // adds the status bar height to the top bar margin when the URL sets
        // ejs_reserve_statusbar=1.
        bean.pageStyle = -1;

        String tag = this.flContent.getId() + ":" + bean.pageUrl;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragmentOld = fragmentManager.findFragmentByTag(tag);
        if (fragmentOld != null) {
            // commit schedules the removal rather than running it immediately.
            fragmentManager.beginTransaction().remove(fragmentOld).commit();
        }
        fragment = EJSFragment.newInstance(bean, type, version, this);
        return fragment;
    }
}
