/*
 * Shows the current user's profile block and setting rows, which SettingPresenter fills. After the
 * views are found, the presenter is built with this view and started; it calls back showItem,
 * showTitle and showDivider and takes the rows from getItemViews. A user-info refresh event
 * restarts the same presenter so the block is drawn again. EventBus registration lasts from
 * onActivityCreated to onDestroyView, while the presenter is released in onDestroy.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contract.SettingItemContract;
import com.quaralia.app.presenter2.SettingPresenter;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.view.HeadUtil;
import com.quaralia.ui.baseactivity.FrmBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * "Mine" tab: the user's head, name and unit, the switch to another department of the user (shown
 * when there is one), and the item rows the presenter binds.
 */
public class MainSettingFragment extends FrmBaseFragment implements SettingItemContract.SettingItemView {

    /**
     * Posted by the main presenter once it has fetched the user info again.
     */
    private static final int EVENT_USER_INFO_REFRESHED = 24577;

    private ImageView ivHead;
    private TextView tvHead;
    private TextView tvName;
    private TextView tvOu;
    private TextView tvSwitch;
    private LinearLayout llItems;

    private SettingItemContract.SettingItemPresenter presenter;

    public static MainSettingFragment newInstance() {
        Bundle args = new Bundle();
        MainSettingFragment fragment = new MainSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        setLayout(R.layout.wpl_mine_fragment);
        // The views must be found before start(), because the presenter calls back into them
        // through the view methods.
        initView();
        presenter = new SettingPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.tabmsg_mine_title));
        pageControl.getNbBar().hideNbBack();
        ivHead = (ImageView) findViewById(R.id.iv_head);
        tvHead = (TextView) findViewById(R.id.tv_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvOu = (TextView) findViewById(R.id.tv_ou);
        tvSwitch = (TextView) findViewById(R.id.tv_switch);
        llItems = (LinearLayout) findViewById(R.id.ll_items);
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The department switch only forwards the tap; the presenter decides what happens.
                presenter.onItemClick();
            }
        });
    }

    @Override
    public void showItem(String name, String ouName, String imNumber) {
        tvName.setText(name);
        tvOu.setText(ouName);
        // The head picture URL comes from UserSession, not from the presenter's arguments; the
        // name is passed along with it.
        HeadUtil.loadHead(ivHead, tvHead, name, UserSession.getInstance().getHeadUrl());
    }

    @Override
    public void showTitle(String ouName) {
        // Changes only the unit line and leaves the name and head as they are.
        tvOu.setText(ouName);
    }

    @Override
    public List<RelativeLayout> getItemViews() {
        // Each direct child of llItems is cast to RelativeLayout, so any other kind of child there
        // throws ClassCastException.
        List<RelativeLayout> rows = new ArrayList<>();
        for (int i = 0; i < llItems.getChildCount(); i++) {
            rows.add((RelativeLayout) llItems.getChildAt(i));
        }
        return rows;
    }

    @Override
    public void showDivider(boolean show) {
        // true makes the department switch visible; false removes it from the layout.
        tvSwitch.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReceiverEvent event) {
        if (EVENT_USER_INFO_REFRESHED == event.code) {
            // Restarts the existing presenter instead of building a new one.
            presenter.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only when onDestroy runs before onActivityCreated has built the presenter.
        if (presenter != null) {
            presenter.release();
        }
    }
}
