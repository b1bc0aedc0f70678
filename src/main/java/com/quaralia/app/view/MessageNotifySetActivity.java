/*
 * Lists the message types that ChannelSwitchPresenter loads and hands to showListData, each as a
 * checked row. A tap flips the row's check at once and passes the new no-disturb state and the row
 * position to the presenter. The load is cancelled in onDestroy.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.quaralia.app.R;
import com.quaralia.app.contract.ListDataContract;
import com.quaralia.app.presenter2.ChannelSwitchPresenter;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Notifications per message type: each type with a check that is on while its messages notify;
 * tapping a type switches its no-disturb.
 */
public class MessageNotifySetActivity extends FrmBaseActivity implements ListDataContract.ListDataView {

    private final List<Map<String, Object>> types = new ArrayList<>();
    private ListDataContract.Loader presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_messagelist_fragment);
        initView();
        presenter = new ChannelSwitchPresenter(this, pageControl);
        presenter.load();
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.msg_notify_title));
        // Reuses the message list layout, with pull-to-refresh turned off because this screen has
        // no refresh.
        findViewById(R.id.swipeRefreshLayout).setEnabled(false);
        ListView list = (ListView) findViewById(R.id.lv_message);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            CheckedTextView row = (CheckedTextView) view;
            row.toggle();
            // After toggle, checked means notifying, so !isChecked() is the no-disturb value sent:
            // tapping a checked row unchecks it and sends true.
            presenter.loadPage(!row.isChecked(), position);
        });
    }

    @Override
    public void showListData(List<Map<String, Object>> listData) {
        types.clear();
        types.addAll(listData);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        presenter.cancelLoad();
        super.onDestroy();
    }

    public static void go(Context context) {
        context.startActivity(new Intent(context, MessageNotifySetActivity.class));
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows come back with an old text and check, so both are set on every call.
            CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_checked, parent, false));
            row.setText(String.valueOf(types.get(position).get("typename")));
            // Only an isenable that parses to 1 shows the row checked; any other parsed value
            // leaves it unchecked.
            row.setChecked(NumberUtil.parseInt(types.get(position).get("isenable")) == 1);
            return row;
        }
    };
}
