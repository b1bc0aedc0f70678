/*
 * Builds the messages tab from one MessageListPresenterImpl model. The adapter is created over the
 * model's getFields() and getFieldValues() lists, so rows below getFields().size() are message
 * types and the rest are recent chats. Each onResume and each arrival event runs onRefresh, which
 * asks the server through requestPermission. Once it answers, onRefresh redraws with showList and
 * chains loadChats, which calls requestLogout and then requestEdit. Long-press actions and the IM
 * re-login also end in showList or loadChats. IM login events change the offline bar only while
 * ImChannel reports a channel.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.adapter.MessageTypeAdapter;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.contract.UserInfoContract;
import com.quaralia.app.presenter.MessageListPresenterImpl;
import com.quaralia.app.util.ImChannel;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.StatusViewControl;
import com.quaralia.ui.widget.popup.ActionPopup;
import com.quaralia.ui.widget.recyclerview.listener.OnItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.OnItemLongClickListener;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Messages tab: the message types with their latest message and unread count, then the IM
 * channel's recent chats. A long press pins, silences (or marks read) and deletes a row; the
 * unread total goes to the main tab bar. The IM bars show only while an IM channel is in use.
 */
public class MainMessageFragment extends FrmBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener, OnItemLongClickListener {

    /**
     * Posted by the message plug-in's push service for each message that arrives.
     */
    private static final int EVENT_MESSAGE_ARRIVED = 4099;
    /**
     * Posted by the main presenter after its IM login succeeded or failed.
     */
    private static final int EVENT_IM_LOGIN_SUCCESS = 3002;
    private static final int EVENT_IM_LOGIN_FAIL = 3003;

    /**
     * initView reads these fields right after setLayout, so they must be bound by then.
     */
    @BindView(R.id.rv_module)
    RecyclerView rvModule;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fl_status)
    FrameLayout flStatus;
    @BindView(R.id.ll_IMState)
    LinearLayout llIMState;
    @BindView(R.id.line_IMState)
    View lineIMState;
    @BindView(R.id.iv_IMState)
    ImageView ivIMState;
    @BindView(R.id.tv_IMState)
    TextView tvIMState;
    @BindView(R.id.ll_pcState)
    LinearLayout pcState;
    @BindView(R.id.line_pcState)
    View linePcState;
    @BindView(R.id.tv_PcState)
    TextView tvPcState;

    /**
     * The single source for both kinds of row: the adapter, taps and long presses all index into
     * its lists.
     */
    private UserInfoContract.UserInfoModel model;
    private MessageTypeAdapter adapter;

    public static MainMessageFragment newInstance() {
        Bundle args = new Bundle();
        MainMessageFragment fragment = new MainMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroyView, so arrival and IM login events reach
        // onReceiveMsg only while the view exists.
        EventBus.getDefault().register(this);
        setLayout(R.layout.wpl_message_fragment);
        // Built before initView because the adapter is created from the model's lists.
        model = new MessageListPresenterImpl(pageControl.getContext());
        initView();
        // starts the message push, whose arrivals refresh this list
        model.requestAvatar(null);
    }

    public void initView() {
        setTitle(getString(R.string.tabmsg_title));
        pageControl.getNbBar().hideNbBack();
        swipeRefreshLayout.setOnRefreshListener(this);
        rvModule.setLayoutManager(new LinearLayoutManager(pageControl.getContext()));
        // Types come from getFields() and chats from getFieldValues(); the click handlers treat
        // positions below getFields().size() as types.
        adapter = new MessageTypeAdapter(model.getFields(), model.getFieldValues());
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        rvModule.setAdapter(adapter);
        // Lets getStatusPage() put flStatus in place of rvModule when showList or a failed load
        // shows a status.
        pageControl.setStatusControl(new StatusViewControl(pageControl, flStatus, rvModule));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the tab, including the first display after onActivityCreated.
        onRefresh();
    }

    /**
     * Reloads the types from the server, then the recent chats and the PC login state of the IM
     * channel (the model skips these without one).
     */
    @Override
    public void onRefresh() {
        // Both branches of the requestPermission callback turn the spinner off; the
        // requestUserSave call below never touches it.
        swipeRefreshLayout.setRefreshing(true);
        model.requestPermission(new ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean changed) {
                swipeRefreshLayout.setRefreshing(false);
                showList();
                loadChats();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                swipeRefreshLayout.setRefreshing(false);
                // Status 2 replaces the list only while nothing is shown yet; with rows on screen
                // the old data stays and only the error message is toasted.
                if (adapter.getItemCount() == 0) {
                    pageControl.getStatusPage().showStatus(2);
                } else {
                    toast(errorMsg);
                }
            }
        });
        // Sent straight after requestPermission, without waiting for its callback, so the two
        // requests overlap.
        model.clearUserInfo();
        model.requestUserSave(pageControl.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // The PC bar shows only for a JSON object whose state is the string "1"; null
                // data, a missing state or any other value such as "0" hides it. A failure leaves
                // the bar as it was.
                boolean online = data != null && data.has("state") && "1".equals(data.get("state").getAsString());
                pcState.setVisibility(online ? View.VISIBLE : View.GONE);
                linePcState.setVisibility(online ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
            }
        });
    }

    private void loadChats() {
        // Runs only after requestPermission succeeds, after a re-login or after an IM login
        // success. A failure is silent and leaves the list as showList last drew it.
        model.requestLogout(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                // Redraws as soon as the chats are in, so rows appear without waiting for the
                // photos; the answer to requestEdit only calls notifyDataSetChanged again.
                showList();
                // fetches the photos of single chats that have none yet
                model.requestEdit(false, new ResponseCallback() {
                    @Override
                    public void onResponse(Object data) {
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
            }
        });
    }

    /**
     * The shared redraw after any change. Status 1 stands in for an empty list. An activity that
     * is a MainPageView is told about this fragment together with the model's user type.
     */
    private void showList() {
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            pageControl.getStatusPage().showStatus(1);
        } else {
            pageControl.getStatusPage().hide();
        }
        if (getActivity() instanceof MainPageContract.MainPageView) {
            ((MainPageContract.MainPageView) getActivity()).showFragment(this, model.getUserType());
        }
    }

    /**
     * Opens a message type's list, or a recent chat in the IM channel.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter a, View view, int position) {
        // Positions below the type count are types. With 3 types, position 3 is the first recent
        // chat, which is read from the adapter.
        if (position < model.getFields().size()) {
            Map<String, Object> type = model.getFields().get(position);
            MessageListActivity.go(getContext(), String.valueOf(type.get("typeid")), String.valueOf(type.get("typename")));
        } else {
            Map<String, Object> chat = adapter.getItem(position);
            Map<String, String> params = new HashMap<>();
            params.put("method", "goChatting");
            // The chat's id, name and type go to the plug-in as sequenceid, name and usertype;
            // String.valueOf turns a missing value into "null" instead of failing.
            params.put("sequenceid", String.valueOf(chat.get("chatid")));
            params.put("name", String.valueOf(chat.get("name")));
            params.put("usertype", String.valueOf(chat.get("chattype")));
            PluginBridge.getInstance().invoke(pageControl.getContext(), model.getUserName(), "provider", "openNewPage", params, null);
        }
    }

    /**
     * Actions of a row: pin or unpin; no-disturb on or off (a chat: mark read); delete.
     */
    @Override
    public void onItemLongClick(RecyclerView.Adapter a, View view, int position) {
        // index counts within the row's own list: with 3 types, position 5 is chat index 2, and
        // the request methods receive that 2.
        final boolean isType = position < model.getFields().size();
        final int index = isType ? position : position - model.getFields().size();
        Map<String, Object> item = adapter.getItem(position);
        // Only an istop that parses to 1 offers unpin; any other value offers pin. For types, only
        // an isenable that parses to 0 offers tabmsg_unquiet.
        String top = getString(NumberUtil.parseInt(item.get("istop")) == 1 ? R.string.tabmsg_untop : R.string.tabmsg_top);
        String second = !isType ? getString(R.string.tabmsg_read)
                : getString(NumberUtil.parseInt(item.get("isenable"), 1) == 0 ? R.string.tabmsg_unquiet : R.string.tabmsg_quiet);
        ActionPopup popup = new ActionPopup(getActivity());
        popup.setItems(top, second, getString(R.string.tabmsg_delete));
        popup.setOnItemClickListener(new ActionPopup.ItemClickListener() {
            @Override
            public void onItemClick(int which, View v) {
                // One callback serves all six requests: success redraws through showList and
                // failure toasts the server's message.
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onResponse(Object data) {
                        showList();
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                        toast(errorMsg);
                    }
                };
                // which follows the order given to setItems: 0 is the top label, 1 is the second
                // label and any other value is delete. Types and chats call different model
                // methods for each slot, all of them with index.
                if (which == 0) {
                    if (isType) {
                        model.requestFieldDetail(index, callback);
                    } else {
                        model.requestFieldDelete(index, callback);
                    }
                } else if (which == 1) {
                    if (isType) {
                        model.requestFieldOptions(index, callback);
                    } else {
                        model.requestFieldUpdate(index, callback);
                    }
                } else if (isType) {
                    model.requestFieldValidate(index, callback);
                } else {
                    model.requestFieldSave(index, callback);
                }
            }
        });
        popup.show();
    }

    /**
     * Logs in to the IM channel again.
     */
    @OnClick(R.id.ll_IMState)
    public void reLoginIM() {
        // Shown at once; a failure puts the offline text back, and a success hides the bar and
        // reloads the chats.
        tvIMState.setText(R.string.tabmsg_im_connecting);
        model.requestUserInfo(pageControl.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                showImOffline(false);
                loadChats();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                tvIMState.setText(R.string.tabmsg_im_offline);
            }
        });
    }

    /**
     * Opens the IM channel's page for the computer client that is logged in.
     */
    @OnClick(R.id.ll_pcState)
    public void goLogOutPc() {
        Map<String, String> params = new HashMap<>();
        // Only the method name goes to the plug-in; this page needs no chat parameters.
        params.put("method", "goLogOutPc");
        PluginBridge.getInstance().invoke(pageControl.getContext(), model.getUserName(), "provider", "openNewPage", params, null);
    }

    /**
     * true shows the bar and its divider line; false hides both.
     */
    private void showImOffline(boolean offline) {
        tvIMState.setText(R.string.tabmsg_im_offline);
        llIMState.setVisibility(offline ? View.VISIBLE : View.GONE);
        lineIMState.setVisibility(offline ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReceiverEvent event) {
        // An arrival triggers a full onRefresh, types included. IM login results are ignored while
        // ImChannel has no channel, so the bar keeps its state then. A failure shows the bar; a
        // success hides it and loads the chats.
        if (EVENT_MESSAGE_ARRIVED == event.code) {
            onRefresh();
        } else if (ImChannel.getInstance().isChannelAvailable()
                && (EVENT_IM_LOGIN_SUCCESS == event.code || EVENT_IM_LOGIN_FAIL == event.code)) {
            showImOffline(EVENT_IM_LOGIN_FAIL == event.code);
            if (EVENT_IM_LOGIN_SUCCESS == event.code) {
                loadChats();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this no event reaches a fragment whose bound views are gone.
        EventBus.getDefault().unregister(this);
    }
}
