/*
 * Shows a swipeable intro pager built from a string array resource. Clicking the last page
 * finishes this page when a user session is logged in, or opens login otherwise. The activity is
 * its own click listener for the adapter.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.IntroAdapter;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.PageControl;

public class IntroActivity extends FrmBaseActivity implements IntroAdapter.OnItemClickListener, PageControl {
    private String[] introPages;

    @BindView(R.id.vp)
    ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wpl_intro_activity);
        // Loaded before initView so that setupPager sees the pages.
        introPages = getResources().getStringArray(R.array.intro_pages);
        initView();
    }

    @Override
    public void initView() {
        ScreenUtils.setStatusBarStyle(this, false);
        pageControl.getStatusBarControl().applyStyle();
        setupPager();
    }

    public void setupPager() {
        // A missing or empty array leaves the pager without an adapter.
        if (introPages != null && introPages.length > 0) {
            IntroAdapter adapter = new IntroAdapter(pageControl.getContext(), introPages);
            adapter.setOnItemClickListener(this);
            vp.setAdapter(adapter);
        }
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        context.startActivity(intent);
    }

    /**
     * 处理引导页点击事件。
     *
     * @param view
     * @param index
     */
    @Override
    public void onItemClick(View view, int index) {
        // Clicks on earlier pages are ignored. With 4 pages, only index 3 acts.
        if (index == introPages.length - 1) {
            if (UserSession.getInstance().isLogin()) {
                finish();
            } else {
                // Login opens with true as its flag, and this page stays open underneath.
                LoginActivity.go(getContext(), true);
            }
        }
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }
}
