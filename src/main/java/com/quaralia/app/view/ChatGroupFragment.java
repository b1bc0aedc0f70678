/*
 * Shows the user's chat groups and their rooms in an expandable list with pull-to-refresh, driven
 * by GroupListPresenter through the GroupRoomContract view callbacks. onActivityCreated sets up
 * the views, registers for app events on EventBus and starts the presenter. The presenter pushes
 * data back through showGroupAndRoom and stops the spinner through stopRefreshing. Incoming event
 * codes are routed to presenter calls for room search, item clicks and reloads. EventBus is
 * unregistered in onDestroyView, and the presenter is released in onDestroy.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.GroupListAdapter;
import com.quaralia.app.contract.GroupRoomContract;
import com.quaralia.app.presenter2.GroupListPresenter;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.StatusViewControl;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatGroupFragment extends FrmBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener, GroupRoomContract.GroupRoomView {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.elv)
    ExpandableListView elv;

    @BindView(R.id.fl_status)
    FrameLayout flStatus;

    private GroupRoomContract.GroupRoomPresenter presenter;

    private GroupListAdapter adapter;

    public static ChatGroupFragment newInstance() {
        ChatGroupFragment fragment = new ChatGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageStyle", -1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_chatgroup_fragment);
        // Registration here is paired with unregistering in onDestroyView, which ties event
        // delivery to the view's lifetime.
        EventBus.getDefault().register(this);
        initView();
        // The spinner is shown before the first load starts and stays until stopRefreshing is
        // called.
        swipeRefreshLayout.setRefreshing(true);
        presenter = new GroupListPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void initView() {
        pageControl.setShowNbBar(false);
        elv.setOnChildClickListener(this);
        elv.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        StatusViewControl statusControl = new StatusViewControl(pageControl, flStatus, elv);
        pageControl.setStatusControl(statusControl);

    }

    @Override
    public void onRefresh() {
        // Pulling down reloads the groups through the presenter; the spinner started by the
        // gesture stops only when stopRefreshing is called.
        presenter.loadGroups();
    }

    @Override
    public void showGroupAndRoom(@NonNull List<Map<String, String>> groups, List<List<Map<String, String>>> rooms) {
        // The adapter is created once, from the first lists received. Later calls ignore the lists
        // passed in and only notify, so new data appears only when the lists the adapter already
        // holds are changed. If elv was null on the first call, the adapter is attached on a later
        // call through the identity check below.
        if (adapter == null) {
            adapter = new GroupListAdapter(getContext(), groups, rooms);
            if (elv != null) {
                elv.setAdapter(adapter);
            }
        } else {
            if (elv.getExpandableListAdapter() != adapter) {
                elv.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReceiverEvent event) {
        // Codes 8194 and 8195 search for a room by the event's "id", passing "type" as the
        // subtype, or an empty string when "type" is absent.
        if (8194 == event.code ||
                8195 == event.code) {
            String id = event.extras.get("id").toString();
            String subType;
            if (event.extras.containsKey("type")) {
                subType = event.extras.get("type").toString();
            } else {
                subType = "";
            }
            presenter.searchRoom(id, subType);
        } else if (8197 == event.code ||
                8198 == event.code) {
            // The info extra is used only when it is a Map; anything else, including null, is
            // ignored. The cast to a map of Strings is unchecked.
            if (event.extras.get("info") instanceof Map<?, ?>) {
                Map<String, String> groupInfo = (Map<String, String>) event.extras.get("info");
                presenter.onItemClick(groupInfo);
            }
        } else if (8196 == event.code) {
            if (event.extras.get("info") instanceof Map<?, ?>) {
                Map<String, String> groupInfo = (Map<String, String>) event.extras.get("info");
                presenter.onItemLongClick(groupInfo);
            }
        } else if (8448 == event.code) {
            // A missing action becomes "", so only the exact action string triggers refreshData.
            String action = event.extras.get("action") == null ? "" : event.extras.get("action").toString();
            if ("com.qim.im.getAllGroupsDone".equals(action)) {
                presenter.refreshData();
            }
        } else if (3002 == event.code) {
            presenter.loadGroups();
        }
    }

    @Override
    public void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Teardown order: the page control is dropped, the presenter is released, and then the
        // base class runs.
        if (pageControl != null) {
            pageControl = null;
        }
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Taps are ignored during a refresh, so no rooms are loaded from data that is being
        // replaced; returning false leaves the click unconsumed.
        if (!swipeRefreshLayout.isRefreshing()) {
            presenter.loadRooms(groupPosition, childPosition);
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View subView = view.getChildAt(firstVisibleItem);
        // subView为空是表示未滚动，或无滚动数据。subView.getTop() == 0:表示滚动到item的最顶部
        if (firstVisibleItem == 0 && (subView == null || subView.getTop() == 0)) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }
}
