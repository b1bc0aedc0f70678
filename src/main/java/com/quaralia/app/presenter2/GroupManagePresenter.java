/*
 * Drives a two-page screen of contact groups. Mode 0 shows the groups from model.getRooms with
 * members from getRoomTree, and mode 1 shows getSelectedRooms with getRoomTreeCache. Loads go
 * through loadRooms with the presenter itself as callback, so onResponse and onFailure redraw
 * whichever page mode names when the reply arrives. Group and member edits open dialogs that each
 * call one model request and redraw the mode 0 data on success. Adding members leaves for a
 * chooser screen, and onActivityResult sends the picked user ids back to the model after the
 * target group was saved in it.
 */
package com.quaralia.app.presenter2;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.app.contract.RoomSelectContract;
import com.quaralia.app.presenter.GroupManageModelImpl;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.NbEditText;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class GroupManagePresenter implements RoomSelectContract.RoomSelectPresenter, ResponseCallback {

    private RoomSelectContract.RoomSelectModel model;
    private RoomSelectContract.RoomSelectView  view;
    private ActivityControl                    control;
    /**
     * Current page, 0 or 1. For any other value loadRooms sends nothing, the redraw switches draw
     * nothing and checkNotEmpty treats the page as not empty.
     */
    private int                                mode;

    public GroupManagePresenter(ActivityControl control, RoomSelectContract.RoomSelectView view) {
        mode = 0;
        this.control = control;
        this.view = view;
        // The model is built from the control's context and holds every list the view is drawn
        // from.
        model = new GroupManageModelImpl(control.getContext());
    }

    @Override
    public void start() {
        // The first load follows mode, which the constructor sets to 0, so the group list is
        // requested first.
        loadRooms();
    }

    @Override
    public void onCheckChanged(int type, boolean force) {
        // 状态相同,不需要切换
        if (mode == type) {
            return;
        }

        // showPage receives both the old and the new mode, so it must run before mode is
        // overwritten.
        view.showPage(mode, type);
        mode = type;
        // With force the list is fetched again for the new mode. Otherwise only the empty state is
        // rechecked against the data the model already holds.
        if (force) {
            // 隐藏状态页
            control.getStatusPage().hide();
            // 切换页面时加载列表
            loadRooms();
        }
        else {
            checkNotEmpty();
        }

        // Cached data is drawn at once in both branches. After a forced reload, onResponse draws
        // again when the fresh data arrives.
        switch (mode) {
            case 0:
                view.showRoomTree(model.getRooms(), model.getRoomTree());
                break;
            case 1:
                view.appendRoomTree(model.getSelectedRooms(), model.getRoomTreeCache());
                break;
        }
    }

    /**
     * 加载群组
     */
    @Override
    public void loadRooms() {
        // A mode other than 0 or 1 sends no request, so no callback follows.
        if (mode == 0) {
            model.requestRooms(this);
        }
        else if (mode == 1) {
            model.requestAllRooms(this);
        }
    }

    /**
     * 新建分组
     */
    @Override
    public void onSearchClear() {

        final EditText input = new NbEditText(control.getContext());
        input.setHint("请输入分组名称");
        // Names are capped at 50 characters and trimmed before use. A blank result only shows a
        // toast and sends nothing.
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        DialogUtil.showInputDialog(control.getContext(), "新建分组", true, input, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    control.toast("名称不能为空");
                }
                else {
                    control.showLoading();
                    // The entered name goes to model.requestRoomDetail. On success the mode 0 tree
                    // is redrawn, whatever page is showing.
                    model.requestRoomDetail(name, new ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            control.toast("新建成功");
                            view.showRoomTree(model.getRooms(), model.getRoomTree());
                            control.hideLoading();
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                            // A blank server message falls back to the default failure text.
                            // Loading is hidden on both outcomes.
                            String msg = TextUtils.isEmpty(errorMsg) ? "新建失败" : errorMsg;
                            control.toast(msg);
                            control.hideLoading();
                        }
                    });
                }
            }
        }, null);
    }

    @Override
    public void onConfirm(){
    }

    @Override
    public void onRangeChanged(int position1, int position2) {
        // The member map is picked by mode: position1 is the group index and position2 the entry
        // within it. An objectguid of "add" marks the add-member entry, not a contact.
        String roomguid = (mode == 0 ? model.getRoomTree() : model.getRoomTreeCache()).get(position1).get(position2).get("objectguid");
        if (TextUtils.equals(roomguid, "add")) {
            // The exclusion list is built from getRoomTree for this group and skips the add entry,
            // so current members show as unselectable in the chooser.
            List<Map<String, String>> maps = model.getRoomTree().get(position1);
            JsonArray array = new JsonArray();
            for (Map<String, String> stringStringMap : maps) {
                if (!"add".equals(stringStringMap.get("objectguid"))) {
                    array.add(stringStringMap.get("objectguid"));
                }
            }
            // The group id is stored in the model before leaving, since the chooser result handled
            // in onActivityResult carries only user ids.
            model.saveSelectedRoom(model.getRooms().get(position1).get("groupguid"));
            // The chooser allows several picks with nothing preselected. Request code 0 is the
            // only one onActivityResult accepts.
            ChoosePersonActivity.Builder.newInstance(control.getFragment()).setSingle(false).setSelectedUserguidsJson("").setUnableUsersJson(array.toString()).go(0);
        }
        else {
            // Any other entry opens that contact's detail page by its objectguid.
            ContactDetailActivity.go(control.getContext(), roomguid);
        }
    }

    @Override
    public void onPageSelected(int position, int position2) {
        // A negative position2 means the group row itself was tapped, not a member.
        if (position2 < 0) {
            Map<String, String> map = model.getRooms().get(position);
            final String groupname = map.get("groupname");
            final String groupguid = map.get("groupguid");
            // Item 0 renames and item 1 deletes. Other indexes do nothing.
            DialogUtil.showListDialog(control.getContext(), groupname, true, new String[] { "修改名称", "删除分组" }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        renameGroup(groupguid, groupname);
                    }
                    else if (which == 1) {
                        confirmDeleteGroup(groupguid, groupname);
                    }
                }
            });
        }
        else {
            // Member rows are read from getRoomTree whatever the mode, and the add entry gets no
            // dialog.
            Map<String, String> map = model.getRoomTree().get(position).get(position2);
            final String roomguid = map.get("objectguid");
            final String groupguid = map.get("groupguid");
            final String objectname = map.get("objectname");
            if ("add".equals(roomguid)) {
                return;
            }
            DialogUtil.showConfirmDialog(control.getContext(), "删除成员", "确认是否删除" + objectname + "?", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    control.showLoading();
                    // Removal sends the member's own groupguid and objectguid to requestRoomMove
                    // and redraws the mode 0 data on success.
                    model.requestRoomMove(groupguid, roomguid, new ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            control.toast("删除成功");
                            view.showRoomTree(model.getRooms(), model.getRoomTree());
                            control.hideLoading();
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                            String msg = TextUtils.isEmpty(errorMsg) ? "删除失败" : errorMsg;
                            control.toast(msg);
                            control.hideLoading();
                        }
                    });
                }
            }, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        // Only results from the chooser started with request code 0 are handled. A missing or
        // empty resultData does nothing.
        if (requestCode == 0 && data != null) {
            String userresults = data.getStringExtra("resultData");
            if (!TextUtils.isEmpty(userresults)) {
                control.showLoading();
                // resultData is a JSON array of string maps. Each map's userguid is appended with
                // a trailing semicolon, e.g. users u1 and u2 give "u1;u2;".
                List<Map<String, String>> results = new Gson().fromJson(userresults, new TypeToken<List<Map<String, String>>>() {
                }.getType());
                String userguid = "";
                if (results != null) {
                    for (Map<String, String> result : results) {
                        userguid += result.get("userguid") + ";";
                    }
                    // this is the presenter, not an inner callback, so the reply goes through
                    // onResponse. That hides the loading shown above and redraws the current page.
                    model.requestRoomTree(userguid, this);
                }
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        // This is the shared end of every presenter-level request. Loading is hidden,
        // checkNotEmpty sets the status page, and the current page is redrawn only when it has
        // data.
        control.hideLoading();
        if (checkNotEmpty()) {
            if (mode == 0) {
                view.showRoomTree(model.getRooms(), model.getRoomTree());
            }
            else if (mode == 1) {
                view.appendRoomTree(model.getSelectedRooms(), model.getRoomTreeCache());
            }
        }
        // view.showLoading runs on every outcome, whether the page is empty or not.
        view.showLoading();
    }

    @Override
    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
        // The error is shown as a toast and then handled like a response, so loading is hidden and
        // the page or empty state is redrawn from what the model already holds.
        control.toast(errorMsg);
        onResponse(null);
    }

    /**
     * 重命名
     */
    private void renameGroup(final String groupguid, final String groupname) {
        final EditText input = new NbEditText(control.getContext());
        input.setText(groupname);
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        // The field starts with the current name and the cursor at its end. The same 50-character
        // limit and blank check as group creation apply.
        input.setSelection(groupname.length());
        DialogUtil.showInputDialog(control.getContext(), "修改名称", true, input, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    control.toast("名称不能为空");
                }
                else {
                    control.showLoading();
                    // The trimmed name goes to requestRoomUpdate with the group id captured when
                    // the list dialog opened.
                    model.requestRoomUpdate(groupguid, name, new ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            control.toast("修改成功");
                            view.showRoomTree(model.getRooms(), model.getRoomTree());
                            control.hideLoading();
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                            String msg = TextUtils.isEmpty(errorMsg) ? "修改失败" : errorMsg;
                            control.toast(msg);
                            control.hideLoading();
                        }
                    });
                }
            }
        }, null);
    }

    /**
     * 确认删除
     */
    private void confirmDeleteGroup(final String groupguid, String groupname) {
        DialogUtil.showConfirmDialog(control.getContext(), "删除分组", "确认是否删除" + groupname + "?", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                control.showLoading();
                // Deletion is sent through requestRoomMembers with the group id. Success and
                // failure handling match the other edit dialogs.
                model.requestRoomMembers(groupguid, new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        control.toast("删除成功");
                        view.showRoomTree(model.getRooms(), model.getRoomTree());
                        control.hideLoading();
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                        String msg = TextUtils.isEmpty(errorMsg) ? "删除失败" : errorMsg;
                        control.toast(msg);
                        control.hideLoading();
                    }
                });
            }
        }, null);
    }

    /**
     * 检查是否为空，空则显示提示
     */
    private boolean checkNotEmpty() {
        // Since && binds tighter than ||, this reads as (mode 0 and no groups) or (mode 1 and no
        // selected groups). When it holds, the empty image replaces the list, and returning false
        // tells onResponse to skip the redraw.
        if (mode == 0 && model.getRooms().isEmpty() || (mode == 1 && model.getSelectedRooms().isEmpty())) {
            control.getStatusPage().showStatus(R.mipmap.img_person_none_bg, "无分组人员");
            return false;
        }
        else {
            control.getStatusPage().hide();
            return true;
        }
    }
}
