package com.quaralia.app.presenter2;

import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contract.MessageContract;
import com.quaralia.app.presenter.ContactListPresenter;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contacts list: the organisation tree from the contact plug-in, one level at a time under the
 * path of the units opened (the model's levels, rootNode first), or the recent contacts as a plain
 * list. It is the callback of the tree's loads; every load ends with view.showEmpty(), which stops
 * the view's spinner.
 */
public class ListPresenter implements MessageContract.MessagePresenter, ResponseCallback<JsonObject> {

    protected ActivityControl control;
    protected MessageContract.MessageView view;
    protected MessageContract.MessageModel model;

    /**
     * The top of the tree; its empty ouguid asks for the top units.
     */
    protected Map<String, String> rootNode = new HashMap<>();

    private boolean recentShown;

    public ListPresenter(ActivityControl control, MessageContract.MessageView view) {
        this.control = control;
        this.view = view;
        model = new ContactListPresenter(control.getContext());
        rootNode.put("ouguid", "");
        rootNode.put("ouname", control.getContext().getString(R.string.contact_org));
    }

    @Override
    public void start() {
        init();
        refresh();
    }

    /**
     * Makes the top of the tree the first level.
     */
    public void init() {
        model.getMessages().add(rootNode);
    }

    /**
     * Loads the deepest level opened from the server.
     */
    public void refresh() {
        List<Map<String, String>> levels = model.getMessages();
        model.postMessage(1, levels.get(levels.size() - 1), this);
    }

    /**
     * Opens map, a unit of the list or a level of the path.
     */
    public void loadChildren(Map<String, String> map) {
        model.postMessage(1, map, this);
    }

    @Override
    public void onResponse(@Nullable JsonObject object) {
        recentShown = false;
        if (view != null) {
            view.showMessagesAndUnread(model.getMessages(), model.getCachedMessages());
            showStatus();
        }
    }

    @Override
    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
        if (view != null) {
            control.toast(errorMsg);
            view.showEmpty();
        }
    }

    /**
     * Shows the recent contacts.
     */
    @Override
    public void loadMessages() {
        model.requestAll(new ResponseCallback() {
            @Override
            public void onResponse(@Nullable Object response) {
                showRecent();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                ListPresenter.this.onFailure(errorCode, errorMsg, data);
            }
        });
    }

    private void showRecent() {
        recentShown = true;
        if (view != null) {
            view.showMessages(model.getCachedMessages());
            showStatus();
        }
    }

    /**
     * The list's "no data" page when the list is empty.
     */
    private void showStatus() {
        if (model.getCachedMessages().isEmpty()) {
            control.getStatusPage().showStatus(1);
        } else {
            control.getStatusPage().hide();
        }
        view.showEmpty();
    }

    @Override
    public void onMessageClick(Map<String, String> item) {
        loadChildren(item);
    }

    /**
     * Long press on a recent contact: after the user confirms, it leaves the recent contacts.
     */
    @Override
    public void onTabSelected(final int position) {
        DialogUtil.showConfirmDialog(control.getContext(), control.getContext().getString(R.string.contact_recent_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        model.requestMessages(position, new ResponseCallback() {
                            @Override
                            public void onResponse(@Nullable Object response) {
                                showRecent();
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                                ListPresenter.this.onFailure(errorCode, errorMsg, data);
                            }
                        });
                    }
                }, null);
    }

    /**
     * Loads again what is shown.
     */
    @Override
    public void onRefresh() {
        if (recentShown) {
            loadMessages();
        } else {
            refresh();
        }
    }

    /**
     * A contact was added to the recent contacts: shows them again if they are shown.
     */
    @Override
    public void onLoadMore() {
        if (recentShown) {
            loadMessages();
        }
    }

    /**
     * Opens the tree afresh at the user's own unit, under the path of its parent units (after a new
     * login or a department switch); the top of the tree when the path cannot be loaded.
     */
    @Override
    public void onDeleteAll() {
        model.requestByKeyword(UserSession.getInstance().getUserInfo().optString("ouguid"), new ResponseCallback() {
            @Override
            public void onResponse(@Nullable Object response) {
                model.getMessages().add(0, rootNode);
                refresh();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                model.getMessages().clear();
                init();
                refresh();
            }
        });
    }

    /**
     * The view is gone: later answers are dropped.
     */
    @Override
    public void release() {
        view = null;
        control = null;
    }

    /**
     * Not 0 while the recent contacts are shown, so that the back key goes up the tree only.
     */
    @Override
    public int getUnreadCount() {
        return recentShown ? 1 : 0;
    }
}
