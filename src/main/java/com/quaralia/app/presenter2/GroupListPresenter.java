/*
 * Presents the IM groups held by a model that shares this class's simple name and is therefore
 * named in full. loadGroups asks the model for the rooms and, whatever the outcome, calls
 * refreshData, which stops the view's refreshing and shows model.getSelected() with
 * model.getTree(). Opening by position, a search hit and a direct click all end in onItemClick,
 * which hands the group's fields to the plug-in named by model.getRoomName().
 */
package com.quaralia.app.presenter2;

import android.support.annotation.Nullable;

import com.quaralia.app.contract.GroupRoomContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM groups page (ChatGroupFragment): the groups a user manages and those joined, from the
 * active IM channel's plug-in. Tapping a group opens its chat through the same plug-in.
 */
public class GroupListPresenter implements GroupRoomContract.GroupRoomPresenter {

    private ActivityControl control;
    private GroupRoomContract.GroupRoomView view;
    private GroupRoomContract.GroupRoomModel model;

    public GroupListPresenter(ActivityControl control, GroupRoomContract.GroupRoomView view) {
        this.control = control;
        this.view = view;
        model = new com.quaralia.app.presenter.GroupListPresenter(control.getContext());
    }

    @Override
    public void start() {
        loadGroups();
    }

    @Override
    public void loadGroups() {
        // Failure also refreshes, so the spinner stops and the view shows whatever the model still
        // holds.
        model.requestRooms(true, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(@Nullable JsonObject object) {
                refreshData();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                refreshData();
            }
        });
    }

    @Override
    public void refreshData() {
        // After release the view is null and late answers are dropped.
        if (view == null) {
            return;
        }
        view.stopRefreshing();
        view.showGroupAndRoom(model.getSelected(), model.getTree());
    }

    @Override
    public void loadRooms(int page, int size) {
        // The first argument indexes the tree's section and the second the item within it; an
        // index out of range throws IndexOutOfBoundsException.
        onItemClick(model.getTree().get(page).get(size));
    }

    @Override
    public void searchRoom(String keyword, String type) {
        for (List<Map<String, String>> section : model.getTree()) {
            for (Map<String, String> group : section) {
                // Sections are searched in order, and only the first group whose groupid or roomid
                // equals the keyword is opened; with no match nothing happens.
                if (keyword.equals(group.get("groupid")) || keyword.equals(group.get("roomid"))) {
                    onItemClick(group);
                    return;
                }
            }
        }
    }

    @Override
    public void onItemClick(Map<String, String> item) {
        // The item is copied so that adding the method key leaves the model's map unchanged.
        Map<String, String> params = new HashMap<>(item);
        params.put("method", "goChatting");
        PluginBridge.getInstance().invoke(control.getContext(), model.getRoomName(), "provider", "openNewPage", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(@Nullable JsonObject object) {
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                        // Only failures are reported, as a toast of the plug-in's message.
                        control.toast(errorMsg);
                    }
                });
    }

    @Override
    public void onItemLongClick(Map<String, String> item) {
    }

    @Override
    public void release() {
        view = null;
    }
}
