/*
 * Adds a per-item action menu on top of MessageListPresenter, using the model and control it
 * inherits. onPageSize(position) builds labels from the item's status, canattention and
 * isattention fields. It then shows them as a list dialog and routes the chosen label to one model
 * request. Follow actions end in a toast. Delete and mark-read post event 16640, and mark-read
 * adds an "init" extra when the model's page index is 1.
 */
package com.quaralia.app.presenter2;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.PagingContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.common.ToastUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class MessagePresenter extends MessageListPresenter {

    public MessagePresenter(ActivityControl control, PagingContract.PagingView view) {
        super(control, view);
    }

    /**
     * 弹出消息的操作选项
     */
    @Override
    public void onPageSize(final int position) {
        // Positions at or beyond the item count are ignored, as is a call after control has been
        // cleared.
        if (position < model.getPageItems().size()) {
            if (control != null) {
                // Each item is read as a string map through a raw cast.
                Map<String, String> map = (Map) model.getPageItems().get(position);
                String[] act;
                // A status whose text contains "1" offers only delete; any other value offers
                // delete and mark-read. A missing status is treated as "0".
                if (String.valueOf(map.containsKey("status") ? map.get("status") : "0").contains("1")) {
                    act = new String[]{control.getContext().getString(R.string.delete)};
                } else {
                    act = new String[]{control.getContext().getString(R.string.delete), control.getContext().getString(R.string.msg_info_read)};
                }

                String canattention = TextUtils.isEmpty(map.get("canattention")) ?
                        "" : map.get("canattention");
                String isattention = TextUtils.isEmpty(map.get("isattention")) ?
                        "" : map.get("isattention");
                // When canattention is "1" and isattention is "0" or "1", the array is replaced
                // with three entries: a follow or unfollow action, then delete and mark-read. For
                // example, status "1", canattention "1" and isattention "0" gives add-follow,
                // delete and mark-read. Any other isattention leaves the status-based array.
                if ("1".equals(canattention)) {//可关注时显示关注相关按钮
                    if ("0".equals(isattention)) {//未关注则显示添加关注按钮
                        act = new String[]{control.getContext().getString(R.string.attention_add), control
                                .getContext().getString(R.string.delete)
                                , control.getContext().getString(R.string.msg_info_read)};
                    } else if ("1".equals(isattention)) {
                        act = new String[]{control.getContext().getString(R.string.attention_cancle), control
                                .getContext().getString(R.string.delete)
                                , control.getContext().getString(R.string.msg_info_read)};
                    }
                }
                // A final copy lets the click listener map the tapped index back to its label.
                final String[] labels = act;

                DialogUtil.showListDialog(control.getContext(), act, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Loading is shown before dispatch, and each request callback hides it
                        // again.
                        if (control != null) {
                            control.showLoading();
                        }
                        String label = labels[which];
                        // The label is compared with each localized action string in turn. These
                        // are separate checks rather than else-if, so any match triggers that
                        // action's request.
                        if (control.getContext().getString(R.string.attention_add).equals(label)) {
                            // Adding a follow goes through requestPageRefresh. On success, the
                            // add-follow label itself is toasted as confirmation.
                            model.requestPageRefresh(position, new ResponseCallback() {
                                @Override
                                public void onResponse(@Nullable Object response) {
                                    handleResult((JsonObject) response);
                                }

                                public void handleResult(@Nullable JsonObject result) {
                                    if (control != null) {
                                        control.hideLoading();
                                        ToastUtil.show(control.getContext().getString(R.string.attention_add));
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject responseJsonObject) {
                                    if (control != null) {
                                        control.hideLoading();
                                        ToastUtil.show(errorMsg);
                                    }
                                }

                            });
                        }

                        if (control.getContext().getString(R.string.attention_cancle).equals(label)) {
                            // Removing a follow goes through requestPageCount. On success, the
                            // unfollow label is toasted.
                            model.requestPageCount(position, new ResponseCallback() {
                                @Override
                                public void onResponse(@Nullable Object response) {
                                    handleResult((JsonObject) response);
                                }

                                public void handleResult(@Nullable JsonObject result) {
                                    if (control != null) {
                                        control.hideLoading();
                                        ToastUtil.show(control.getContext().getString(R.string.attention_cancle));
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject responseJsonObject) {
                                    if (control != null) {
                                        control.hideLoading();
                                        ToastUtil.show(errorMsg);
                                    }
                                }


                            });
                        }

                        if (control.getContext().getString(R.string.delete).equals(label)) {
                            // After deletion, 16640 is posted with no extras, even when control
                            // was cleared meanwhile.
                            model.requestPageDelete(position, new ResponseCallback() {
                                @Override
                                public void onResponse(final Object response) {
                                    if (control != null) {
                                        control.hideLoading();
                                    }
                                    EventBus.getDefault().post(new ReceiverEvent(16640));
                                }

                                @Override
                                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject responseJsonObject) {
                                    if (control != null) {
                                        control.hideLoading();
                                        control.toast(errorMsg);
                                    }
                                }

                            });
                        }

                        if (control.getContext().getString(R.string.msg_info_read).equals(label)) {
                            model.requestPageUpdate(position, new ResponseCallback() {
                                @Override
                                public void onResponse(final Object response) {
                                    if (control != null) {
                                        control.hideLoading();
                                    }

                                    Map<String, Object> extra = new HashMap<>();
                                    // On page index 1, the posted 16640 event carries init = "1";
                                    // on other pages it carries an empty map.
                                    if (model.getPageIndex() == 1) {
                                        extra.put("init", "1");
                                    }
                                    EventBus.getDefault().post(new ReceiverEvent(16640, extra));

                                }

                                @Override
                                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject responseJsonObject) {
                                    if (control != null) {
                                        control.hideLoading();
                                        control.toast(errorMsg);
                                    }
                                }

                            });
                        }
                    }
                });
            }

        }
    }
}
