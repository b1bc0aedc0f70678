/*
 * Drives a paged list of messages of one type, named by the fragment's arguments: it loads all
 * pages through the model, shows them on the view, opens a tapped item from its push info, deletes
 * an item after a dialog, and reloads the last opened item. The constructor reads "typeid",
 * "typename" and "type" from the fragment arguments and builds the model from them. A loading flag
 * stops full requests from overlapping, and selectedIndex remembers the last opened row so
 * onRefresh can reload only that row. After release, control and view are null and the guarded
 * display calls are skipped.
 */
package com.quaralia.app.presenter2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.PagingContract;
import com.quaralia.app.oa.todo.TodoManager;
import com.quaralia.app.util.AppConstants;
import com.quaralia.app.view.MessageSetActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.FrmPageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.toast.ToastUtils2;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class MessageListPresenter implements PagingContract.PagingPresenter {
    protected ActivityControl control;

    protected String typeId;
    protected String typeName;

    /**
     * Position of the last tapped row, or -1 for none. onPageSelected sets it, onRefresh uses and
     * resets it, and loadFirstPage resets it.
     */
    private int selectedIndex = -1;
    protected PagingContract.PagingView view;
    protected PagingContract.PagingModel model;

    /**
     * True while requestAllPages is in flight; both callbacks clear it.
     */
    protected Boolean loading = false;

    public MessageListPresenter(ActivityControl control, PagingContract.PagingView view) {
        this.control = control;
        this.view = view;

        // The fragment must have arguments; "type" defaults to -1 when absent.
        Bundle bundle = control.getFragment().getArguments();
        typeId = bundle.getString("typeid");
        typeName = bundle.getString("typename");

        // The fully qualified name is needed because the model class has the same simple name as
        // this presenter.
        model = new com.quaralia.app.presenter.MessageListPresenter(control.getContext(), typeId, bundle.getInt("type", -1));
    }

    @Override
    public void start() {
        loadFirstPage();
    }

    /**
     * Drops the control and view, so setRefreshing and the null-checked callbacks do nothing from
     * then on.
     */
    @Override
    public void release() {
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }

    @Override
    public void loadFirstPage() {
        model.requestSearch(typeId);

        if (control != null) {
            control.setTitle(typeName);
        }

        selectedIndex = -1;
        // loadNextPage delegates to onPullToRefresh, so the first load is a full request, and it
        // is skipped if one is already running.
        loadNextPage();
    }

    @Override
    public void onPageSelected(final int position) {
        // Positions at or beyond the item count are ignored.
        if (position < model.getPageItems().size()) {
            selectedIndex = position;
            Map<String, Object> map = model.getPageItems().get(position);
            Object objPushInfo = map.get("pushinfo");
            // Only items whose "pushinfo" is a Map open anything.
            if (objPushInfo != null && objPushInfo instanceof Map) {
                Map<String, Object> pushInfo = (Map<String, Object>) objPushInfo;
                //判断消息是否在手机端显示
                String canhandle = TextUtils.isEmpty((String) map.get("canhandle")) ? "" : (String) map.get("canhandle");
                if(TextUtils.isEmpty(canhandle)){
                    try {
                        if(pushInfo.containsKey("newparams")){
                            Map<String, Object> newparams = (Map<String, Object>) pushInfo.get("newparams");
                            canhandle = newparams.get("canhandle").toString();
                        }
                    }catch (Exception ex){

                    }
                }
                String typeId = TextUtils.isEmpty((String) map.get("typeid")) ? "" : (String) map.get("typeid");

                String isAip = TextUtils.isEmpty((String) map.get("isaip")) ? "" : (String) map.get("isaip");

                String uType = pushInfo.containsKey("urltype") ? pushInfo.get("urltype").toString() : "";

                String androidEnter = pushInfo.containsKey("androidenter") ? pushInfo.get("androidenter").toString() : "";

                String messageitemguid = TextUtils.isEmpty((String) map.get("messageitemguid")) ? "" : (String) map.get("messageitemguid");

                String pageURL = pushInfo.containsKey("url") ? pushInfo.get("url").toString() : "";

                // URLs that start with AppConstants.NATIVE_TYPE force isAip to "1" and the url
                // type to "default".
                if (pageURL.startsWith(AppConstants.NATIVE_TYPE)) {
                    isAip = "1";
                    uType = "default";
                }

                // Items of type "waithandle" with canhandle "0" only show the canhandle_pc string.
                // Otherwise canhandle is appended as a parameter, for example "x?id=1" with
                // canhandle "1" becomes "x?id=1&canhandle=1".
                if ("waithandle".equals(typeId)) {
                    if ("0".equals(canhandle)) {
                        ToastUtils2.show(control.getContext(), control.getContext().getString(R.string.canhandle_pc));
                    } else {
                        String url = pageURL + "&canhandle=" + canhandle;
                        // The page control must be a FrmPageControl for this cast.
                        TodoManager.getInstance().openTodoDetail(isAip, url, messageitemguid, uType, androidEnter, (FrmPageControl) control);
                    }
                } else {
                    // For other types, "androidenter" names an Activity class that is loaded by
                    // reflection and started with a "url" extra when the URL is non-empty; an
                    // unknown class is only printed. Without it, URLs that start with "http" open
                    // through the plugin bridge.
                    if (!TextUtils.isEmpty(androidEnter)) {
                        try {
                            Class<?> forName = Class.forName(androidEnter);
                            if (forName != null && control != null && !TextUtils.isEmpty(pageURL)) {
                                Intent intent = new Intent(control.getContext(), forName);
                                intent.putExtra("url", pageURL);
                                control.getContext().startActivity(intent);
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(pageURL) && pageURL.startsWith("http")) {
                        Map<String, String> param = new HashMap<>();
                        param.put("pageurl", pageURL);
                        PluginBridge.getInstance().invoke(control.getContext(), "ejs.provider.openNewPage", param, null);
                    }
                }
            }
        }
    }

    @Override
    public void onScrollEnd() {
        if (control != null) {
            // Opens MessageSetActivity from the fragment with the model's keyword and 1.
            MessageSetActivity.go(control.getFragment(), model.getKeyword(), 1);
        }
    }

    @Override
    public void loadNextPage() {
        onPullToRefresh();
    }

    @Override
    public void onLoadFailed() {
        model.clearPages();
    }

    @Override
    public boolean hasMore() {
        // Resets the model's page index to 1, starts a full reload and always returns true.
        model.setPageIndex(1);
        onPullToRefresh();
        return true;
    }

    @Override
    public void onPullToRefresh() {
        // A call made while a request is in flight just returns; no retry is queued.
        if (loading) {
            return;
        }
        loading = true;

        model.requestAllPages(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                loading = false;
                setRefreshing(true);
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMessage, @Nullable JsonObject errData) {
                loading = false;
                if (control != null) {
                    control.toast(errMessage);
                }
                // A failure shows the server message and redraws with isSuccess false.
                setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Only a previously opened row is reloaded, and selectedIndex is reset right after the
        // request is sent, so a second onRefresh without a new tap does nothing. A failure is
        // ignored.
        if (selectedIndex >= 0) {
        model.requestPage(selectedIndex, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                setRefreshing(true);
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMessage, @Nullable JsonObject errData) {
            }
        });
        selectedIndex = -1;
        }
    }

    @Override
    public void setRefreshing(boolean isSuccess) {
        // Needs both references; after release the list is no longer redrawn.
        if (view != null && control != null) {
            control.hideLoading();
            // The page data, the next-page flag and the index all come from the model at call
            // time.
            view.showPage(isSuccess, model.hasNextPage(), model.getPageItems(), model.getPageIndex());
        }
    }

    @Override
    public void onPageSize(final int position) {
        // The dialog has one option, index 0, which deletes the item at position: success redraws
        // the list and failure shows the message. control must be non-null when this is called.
        DialogUtil.showListDialog(control.getContext(), new String[]{control.getContext().getString(R.string.delete)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (control != null) {
                        control.showLoading();
                    }
                    model.requestPageDelete(position, new ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            if (control != null) {
                                control.hideLoading();
                            }
                            setRefreshing(true);
                        }

                        @Override
                        public void onFailure(int errCode, @Nullable String errMessage, @Nullable JsonObject errData) {
                            if (control != null) {
                                control.hideLoading();
                                control.toast(errMessage);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onItemRemoved(int position) {
        // The removed position is passed to the model as its page index.
        model.setPageIndex(position);
    }
}
