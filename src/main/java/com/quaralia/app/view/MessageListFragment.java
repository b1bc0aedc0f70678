/*
 * Pages one message type's messages through a MessagePresenter, which calls back showPage with the
 * full list to display each time. The fragment keeps only that list and the hasMore flag. Taps,
 * long presses, the right nav button and reaching the end are passed to the presenter, by position
 * or as plain calls. The presenter is started in onActivityCreated, refreshed on each resume and
 * released in onDestroy. EventBus delivers change events from registration until onDestroyView.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contract.PagingContract;
import com.quaralia.app.presenter2.MessagePresenter;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.ui.baseactivity.FrmBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One message type's list: a tap opens the message, a long press offers its actions, pulling
 * reloads, reaching the end loads the next page and the nav bar's right button opens the type's
 * settings. A change of the messages (event 16640) redraws the list, or with "init" reloads it.
 */
public class MessageListFragment extends FrmBaseFragment implements PagingContract.PagingView,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * With an "init" extra of "1" the list reloads from the first page; otherwise the presenter is
     * told setRefreshing(true).
     */
    private static final int EVENT_MESSAGES_CHANGED = 16640;

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Final and shared with the adapter below, so showPage refills it in place instead of
     * replacing it.
     */
    private final List<Map<String, Object>> items = new ArrayList<>();
    /**
     * Set on each showPage; while it is false, reaching the end asks for nothing.
     */
    private boolean hasMore;
    private PagingContract.PagingPresenter presenter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_messagelist_fragment);
        EventBus.getDefault().register(this);
        initView();
        presenter = new MessagePresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_message);
        // The adapter is a field initializer, so it already exists when initView runs.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onPageSelected(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no plain click follows it.
                presenter.onPageSize(position);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Asks for the next page only when scrolling stops with the last row in view. With
                // 20 items, getLastVisiblePosition must be 19; stopping short of the end, or
                // hasMore being false, does nothing.
                if (scrollState == SCROLL_STATE_IDLE && hasMore && view.getLastVisiblePosition() == items.size() - 1) {
                    presenter.loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        pageControl.getNbBar().getViewHolder().nbRightTexts[0].setText(getString(R.string.msg_set_title));
        pageControl.getNbBar().getViewHolder().nbRightTexts[0].setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard skips the refresh when the presenter has not been built.
        if (presenter != null) {
            presenter.onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        presenter.loadFirstPage();
    }

    @Override
    public void onNbRight(View view, int index) {
        presenter.onScrollEnd();
    }

    @Override
    public void showPage(boolean hasData, boolean more, List<Map<String, Object>> listData, int pageIndex) {
        refreshLayout.setRefreshing(false);
        hasMore = more;
        // Replaces the whole list rather than appending to it, so listData must hold every page
        // loaded so far.
        items.clear();
        items.addAll(listData);
        adapter.notifyDataSetChanged();
        // An empty list shows the image-and-text status over it; any rows hide that status.
        if (items.isEmpty()) {
            pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, getString(R.string.msg_list_empty));
        } else {
            pageControl.getStatusPage().hide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReceiverEvent event) {
        if (event.code != EVENT_MESSAGES_CHANGED) {
            return;
        }
        // Only an extras map whose init is the string "1" reloads from the first page; null extras
        // or any other value takes the second branch.
        if (event.extras != null && "1".equals(event.extras.get("init"))) {
            presenter.loadFirstPage();
        } else {
            presenter.setRefreshing(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the base teardown, in the reverse order of onActivityCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            Map<String, Object> item = items.get(position);
            Object pushInfo = item.get("pushinfo");
            // The title comes from the nested pushinfo map when there is one, else from the item's
            // own title; a missing title shows "null". A missing send time shows as empty text.
            Object title = pushInfo instanceof Map ? ((Map<?, ?>) pushInfo).get("title") : item.get("title");
            ((TextView) row.findViewById(android.R.id.text1)).setText(String.valueOf(title));
            Object date = item.get("sendtime");
            ((TextView) row.findViewById(android.R.id.text2)).setText(date == null ? "" : String.valueOf(date));
            return row;
        }
    };
}
