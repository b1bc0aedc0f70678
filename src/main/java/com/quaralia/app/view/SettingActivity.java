/*
 * Shows the settings page as groups of rows that the presenter builds into llContainer, and asks
 * the presenter to refresh them when a matching EventBus event arrives. The EventBus registration
 * in onCreate is paired with unregistration in onDestroy.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.contract.TreeContract;
import com.quaralia.app.presenter2.SettingPresenter2;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置界面
 */
public class SettingActivity extends FrmBaseActivity implements TreeContract.TreeView {

    /**
     * Assigned by SettingActivity_ViewBinding through a required lookup of ll_container.
     */
    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    private TreeContract.TreePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_setting_activity);
        EventBus.getDefault().register(this);
        initView();
        presenter = new SettingPresenter2(pageControl, this);
        presenter.start();
    }

    @Override
    public void showTree(List<List<Map<String, String>>> group) {
        // Building the rows is handed back to the presenter, with the container as the target.
        presenter.bindTree(llContainer, group);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.set_title));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the presenter can touch views directly. Only events whose
     * code is 24577 trigger a refresh, and others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReceiverEvent event) {
        // 收到对应消息时刷新设置项
        if (24577 == event.code) {
            presenter.onTreeNodeClick();
        }
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }
}
