package com.quaralia.ui.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.core.application.AppContext;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.FrmPageControl;
import com.quaralia.ui.baseactivity.control.PageListener;
import com.quaralia.ui.baseactivity.control.TitleBar;

import butterknife.ButterKnife;

/**
 * Base of the app's activities: a page with a nav bar (see FrmPageControl), hidden when the intent
 * has "pageStyle" -1. Pages set their content with setLayout, which also binds their views.
 */
public class FrmBaseActivity extends AppCompatActivity implements PageListener {
    public ActivityControl pageControl;
    private FrmPageControl control;
    private float slideStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        control = new FrmPageControl(this, null, this, null);
        pageControl = control;
        setContentView(control.getRootView());
        if (getIntent().getIntExtra("pageStyle", 1) == -1) {
            pageControl.setShowNbBar(false);
        }
        pageControl.getStatusBarControl().applyStyle();
        setScreenShotEnable();
        // The system brought the app back from saved state without its start-up: start it afresh.
        if (AppContext.getInstance().needRestart()) {
            restartApp();
        }
    }

    /**
     * Puts layout into the page under the nav bar.
     */
    public void setLayout(int layoutRes) {
        ViewGroup content = (ViewGroup) pageControl.getRootView().findViewById(R.id.baseContent);
        LayoutInflater.from(this).inflate(layoutRes, content, true);
        ButterKnife.bind(this);
    }

    /**
     * Sets layout as the whole window, without the page around it.
     */
    @Override
    public void setContentView(int layoutRes) {
        super.setContentView(layoutRes);
        ButterKnife.bind(this);
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public void setTitle(String title) {
        pageControl.setTitle(title);
    }

    public TitleBar.ViewHolder getNbViewHolder() {
        return pageControl.getNbBar().getViewHolder();
    }

    public void toast(String msg) {
        pageControl.toast(msg);
    }

    public void showLoading() {
        pageControl.showLoading();
    }

    public void showLoading(String msg) {
        pageControl.showLoading(msg);
    }

    public void hideLoading() {
        pageControl.hideLoading();
    }

    /**
     * 子控件如果不需要使用滑动关闭，可以重写此方法
     *
     * @return 返回false则不使用滑动关闭 返回true则使用
     */
    protected boolean enableSlidClose() {
        return true;
    }

    /**
     * Called from onCreate; pages whose window must stay out of screenshots override it.
     */
    public void setScreenShotEnable() {
    }

    /**
     * Opens the launcher page in a new task and closes this one.
     */
    public void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * A swipe from the left edge over a third of the width closes the page.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (enableSlidClose() && control.isSwipeBackEnable()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                slideStartX = ev.getX() < 20 * getResources().getDisplayMetrics().density ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && slideStartX >= 0) {
                boolean close = ev.getX() - slideStartX > getWindow().getDecorView().getWidth() / 3f;
                slideStartX = -1;
                if (close) {
                    finish();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The nav bar's back icon.
     */
    @Override
    public void onNbBack() {
        finish();
    }

    @Override
    public void onNbLeft(View view) {
    }

    @Override
    public void onNbRight(View view, int index) {
    }

    @Override
    public void onNbTitle(View view) {
    }

    @Override
    public void onNbSearch(String keyword) {
    }

    @Override
    public void onNbSearchClear() {
    }
}
