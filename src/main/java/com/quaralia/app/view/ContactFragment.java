/*
 * Shows contacts with two RecyclerViews: a horizontal one holds a path of organization entries,
 * and a vertical one holds either the unread-style user list or a plain message list. initView
 * sets up pull-to-refresh and the status view, then creates and starts a ListPresenter. The
 * presenter calls back through appendMessages, showMessagesAndUnread, showMessages and showEmpty.
 * Taps go back to the presenter, except view-type-1 rows, which open ContactDetailActivity.
 * EventBus events refresh, load more or clear the lists, and one event drops the last path entry
 * and reports through MainContactFragment.backHandled whether it did.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.ContactResultAdapter;
import com.quaralia.app.adapter.OrgAdapter;
import com.quaralia.app.contract.MessageContract;
import com.quaralia.app.presenter2.ContactDetailPresenter;
import com.quaralia.app.presenter2.ListPresenter;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.StatusViewControl;
import com.quaralia.ui.widget.recyclerview.RecyclerScrollListener;
import com.quaralia.ui.widget.recyclerview.listener.OnItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.OnItemLongClickListener;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactFragment extends FrmBaseFragment implements SwipeRefreshLayout.OnRefreshListener, MessageContract.MessageView,
        OnItemClickListener {

    /**
     * Not bound by ButterKnife; it is looked up in initView, so it is null before that and after
     * onDestroy.
     */
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.rv_parentou)
    RecyclerView orientationRv;

    @BindView(R.id.rv_list)
    RecyclerView verticalRv;

    @BindView(R.id.seq_line)
    View seqLine;

    /**
     * userAdapter and listAdapter are built by createUserAdapter on the first
     * showMessagesAndUnread or showMessages call and then reused. Whichever list was shown last is
     * the one installed on verticalRv.
     */
    public ContactResultAdapter userAdapter;

    public ContactResultAdapter listAdapter;

    /**
     * Adapter for the horizontal path; its last item is the current entry, which the back event
     * drops to go up a level.
     */
    public OrgAdapter orgAdapter;

    public MessageContract.MessagePresenter presenter;

    /**
     * Decides whether the first refresh-type event runs onRefresh (first time only) or onDeleteAll
     * (every later time).
     */
    private boolean firstLoad = true;


    public static ContactFragment newInstance(int eventCode) {
        ContactFragment orgFragment = new ContactFragment();
        Bundle bundle = new Bundle();
        // type carries the event code passed in; pageStyle is always -1.
        bundle.putInt("pageStyle", -1);
        bundle.putInt("type", eventCode);
        orgFragment.setArguments(bundle);

        return orgFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_contact_fragment);
        EventBus.getDefault().register(this);

        initView();

    }

    @Override
    public void initView() {
        // Looked up by id because it is not a bound field.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        pageControl.resetStatus();
        refreshLayout.setOnRefreshListener(this);

        verticalRv.addOnScrollListener(new RecyclerScrollListener());
        FrameLayout fl_status = (FrameLayout) findViewById(R.id.fl_status);
        StatusViewControl statusControl = new StatusViewControl(pageControl, fl_status, verticalRv);
        pageControl.setStatusControl(statusControl);
        // Refreshing is turned on before loading starts; showEmpty turns it off.
        refreshLayout.setRefreshing(true);
        loadContacts();
    }

    public void loadContacts() {
        // Replaces the presenter field with a new ListPresenter and starts it; results come back
        // through the MessageView methods.
        presenter = new ListPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void showMessagesAndUnread(@NonNull List<Map<String, String>> messages, @NonNull List<Map<String, String>> unreadList) {
        // Updates the path first, then the user list. unreadList is used only when userAdapter is
        // first created; later calls pass nothing new. They switch verticalRv back to userAdapter
        // if needed, notify it and scroll to the top.
        appendMessages(messages);

        if (userAdapter == null) {
            userAdapter = createUserAdapter(unreadList);
        } else {
            if (verticalRv.getAdapter() != userAdapter) {
                verticalRv.setAdapter(userAdapter);
            }
            userAdapter.notifyDataSetChanged();
            verticalRv.scrollToPosition(0);
        }
    }


    @Override
    public void showMessages(@NonNull List<Map<String, String>> messages) {
        // The plain list mode hides the path row and its divider.
        orientationRv.setVisibility(View.GONE);
        seqLine.setVisibility(View.GONE);
        if (listAdapter == null) {
            listAdapter = createUserAdapter(messages);
            // A long press forwards the position to presenter.onTabSelected unless the activity is
            // finishing.
            listAdapter.setItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    presenter.onTabSelected(position);
                }
            });
        } else {
            if (verticalRv.getAdapter() != listAdapter) {
                verticalRv.setAdapter(listAdapter);
            }
            listAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // Taps are ignored while a load is in progress, so a second load cannot start on top of
        // the first.
        if (refreshLayout.isRefreshing()) {
            return;
        }
        // A tap on a path entry reloads that entry through onMessageClick.
        if (adapter == orgAdapter) {
            Map<String, String> msg = orgAdapter.getItem(position);
            if (msg != null) {
                refreshLayout.setRefreshing(true);
                presenter.onMessageClick(msg);
            }
        } else {
            ContactResultAdapter contactAdapter = ((ContactResultAdapter) adapter);
            Map<String, String> msg = contactAdapter.getItem(position);
            // Rows of view type 1 open the contact detail page with their userguid; other rows are
            // loaded through onMessageClick, like a path entry.
            if (adapter.getItemViewType(position) == 1) {
                ContactDetailActivity.go(getContext(), msg.get("userguid"));
            } else {
                if (msg != null) {
                    refreshLayout.setRefreshing(true);
                    presenter.onMessageClick(msg);
                }
            }
        }
    }

    @Override
    public void showEmpty() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReceiverEvent receiverEvent) {

        // Codes 4102 and 4098 refresh on the first such event and clear with onDeleteAll on every
        // later one.
        if (4102 == receiverEvent.code || 4098 == receiverEvent.code) {
            if (firstLoad) {
                presenter.onRefresh();
                firstLoad = false;
            } else {
                presenter.onDeleteAll();
            }
        } else if (ContactDetailPresenter.EVENT_REFRESH_ORGANIZATION_LIST == receiverEvent.code) {
            // The organization-list refresh event from ContactDetailPresenter triggers onLoadMore.
            presenter.onLoadMore();
        } else if (4113 == receiverEvent.code) {
            // Code 4113 always clears with onDeleteAll.
            presenter.onDeleteAll();
        } else if (receiverEvent.code == MainContactFragment.eventCode && 0 == presenter.getUnreadCount()) {
            //返回上一级组织
            if (refreshLayout.isRefreshing()) {
                // A back event that arrives during a load is dropped without touching backHandled;
                // back events are handled only when presenter.getUnreadCount is 0.
                return;
            }
            // Going up needs at least two path entries: the last is removed and the new last is
            // loaded. Example: the path [A, B, C] becomes [A, B], and B is passed to
            // onMessageClick. With a single entry, nothing is removed and backHandled is set to
            // false.
            if (orgAdapter.getItemCount() > 1) {
                List<Map<String, String>> data = orgAdapter.getItems();
                data.remove(data.size() - 1);
                orgAdapter.setItems(data);
                orgAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(true);
                presenter.onMessageClick(data.get(data.size() - 1));
                MainContactFragment.backHandled = true;
            } else {
                MainContactFragment.backHandled = false;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unregisters first, then drops the adapters, the refresh view and pageControl; the
        // presenter is released last.
        if (userAdapter != null) {
            userAdapter = null;
        }
        if (orgAdapter != null) {
            orgAdapter = null;
        }

        if (listAdapter != null) {
            listAdapter = null;
        }

        if (refreshLayout != null) {
            refreshLayout = null;
        }

        if (pageControl != null) {
            pageControl = null;
        }
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void appendMessages(List<Map<String, String>> organizations) {
        // A non-empty list shows the path row and its divider. The horizontal adapter is created
        // once; later calls only notify it and smoothly scroll to the last entry. A null or empty
        // list hides both views.
        if (organizations != null && !organizations.isEmpty()) {
            orientationRv.setVisibility(View.VISIBLE);
            seqLine.setVisibility(View.VISIBLE);
            if (orgAdapter == null) {
                orgAdapter = new OrgAdapter(getContext().getApplicationContext(), organizations);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                orgAdapter.setItemclickListener(this);
                orientationRv.setLayoutManager(linearLayoutManager);
                orientationRv.setAdapter(orgAdapter);
            } else {
                orgAdapter.notifyDataSetChanged();
                orientationRv.smoothScrollToPosition(orgAdapter.getItemCount() - 1);
            }
        } else {
            orientationRv.setVisibility(View.GONE);
            seqLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        presenter.onRefresh();
    }


    private ContactResultAdapter createUserAdapter(List<Map<String, String>> userList) {
        // Used by both list modes. It makes this fragment the item-click listener, gives
        // verticalRv a new vertical LinearLayoutManager and installs the adapter at once.
        ContactResultAdapter userAdapter = new ContactResultAdapter(getContext().getApplicationContext(), userList);
        userAdapter.setItemClickListener(this);
        verticalRv.setLayoutManager(new LinearLayoutManager(getContext()));
        verticalRv.setAdapter(userAdapter);
        return userAdapter;
    }

}
