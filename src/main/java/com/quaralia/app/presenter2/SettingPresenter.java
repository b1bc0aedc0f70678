/*
 * Drives the settings screen. start() shows the user's name, department and IM number from the
 * session and binds the model's rows to views with this presenter as click listener. It then calls
 * onReset() to request the department list, which toggles the divider. Row clicks are routed by
 * the row's tag to screens or plugin pages. onItemClick() offers a department picker whose
 * successful switch updates the title and calls onSave(). onSave() posts SETTING_REFRESH_EVENT and
 * clears the model's items.
 */
package com.quaralia.app.presenter2;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.bean.SettingItemBean;
import com.quaralia.app.contract.SettingItemContract;
import com.quaralia.app.util.AppConstants;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.SecuritySettingActivity;
import com.quaralia.app.view.SettingActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.common.ToastUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.popup.ActionPopup;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles both the contract calls and the clicks on the bound setting rows.
 */
public class SettingPresenter implements View.OnClickListener, SettingItemContract.SettingItemPresenter {
    private SettingItemContract.SettingItemModel model;
    private SettingItemContract.SettingItemView view;
    private ActivityControl control;
    /**
     * Event code posted by onSave() so that subscribers refresh after a department switch.
     */
    public static final int SETTING_REFRESH_EVENT = 4113;

    public SettingPresenter(ActivityControl control, SettingItemContract.SettingItemView view) {
        this.control = control;
        this.view = view;
        // The model is the SettingPresenter class from the presenter package, written fully
        // qualified because it shares this class's simple name. It gets the application context,
        // not the activity.
        model = new com.quaralia.app.presenter.SettingPresenter(control.getContext().getApplicationContext());
    }

    @Override
    public void start() {
        String displayname = UserSession.getInstance().getUserInfo().optString("displayname");
        String ouName = UserSession.getInstance().getUserInfo().optString("ouname");
        String imNumber = UserSession.getInstance().getImNumber();
        // Row binding runs only while a view is attached, but onReset() runs either way.
        if (view != null) {
            view.showItem(displayname, ouName, imNumber);

            List<SettingItemBean> list = model.getItems();
            bindItems(view.getItemViews(), list);


        }
        onReset();
    }

    @Override
    public void release() {
        // Clearing view and control makes the callbacks and onClick, which check them, skip their
        // work after the screen is gone.
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }

    /**
     * 绑定数据到View中
     *
     * @param views view list
     * @param data  data list
     */
    private void bindItems(List<RelativeLayout> views, List<SettingItemBean> data) {
        // Binds only as many rows as both lists cover. With 5 views and 3 items, the first 3 are
        // bound and the other 2 are left untouched.
        int size = views.size();
        if (data.size() < size) {
            size = data.size();
        }
        for (int i = 0; i < size; i++) {
            RelativeLayout rl = views.get(i);
            SettingItemBean item = data.get(i);
            // An icon of -1 means no icon: the icon view's visibility is then left as the layout
            // sets it.
            if (item.icon != -1) {
                ImageView iv = (ImageView) rl.findViewById(R.id.icon);
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(item.icon);
            }
            ((TextView) rl.findViewById(R.id.tv_text)).setText(item.text);
            // An empty tip leaves the tips text unchanged.
            if (!TextUtils.isEmpty(item.tip)) {
                ((TextView) rl.findViewById(R.id.tv_tips)).setText(item.tip);
            }
            // Without an explicit tag, the row is tagged with its text. onClick then matches the
            // tag against localized strings, so untagged rows are matched by their displayed text.
            if (!TextUtils.isEmpty(item.tag)) {
                rl.setTag(item.tag);
            } else {
                rl.setTag(item.text);
            }

            rl.setOnClickListener(this);
        }
    }

    @Override
    public void onItemClick() {
        // Picker labels are the "ouname" values of the model's item maps, in list order.
        String[] nameArray = new String[model.getItemMaps().size()];
        for (int i = 0; i < model.getItemMaps().size(); i++) {
            nameArray[i] = model.getItemMaps().get(i).get("ouname");
        }
        ActionPopup popup = new ActionPopup(control.getActivity());
        popup.setTitle("请选择部门");
        popup.setItems(nameArray);
        popup.setOnItemClickListener(new ActionPopup.ItemClickListener() {
            @Override
            public void onItemClick(int postion, View view) {

                // The tapped index is passed straight to the model. On success, the department
                // name is reread from the session, shown as the title, and onSave() refreshes
                // listeners.
                model.requestItem(postion, new ResponseCallback() {
                    @Override
                    public void onResponse(@Nullable Object response) {
                        String name = UserSession.getInstance().getUserInfo().optString("ouname");
                        if (SettingPresenter.this.view != null) {
                            SettingPresenter.this.view.showTitle(name);
                        }
                        //切换部门后手动刷新
                        onSave();
                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject responseJsonObject) {
                        ToastUtil.show(errorMsg);
                    }
                });

            }
        });
        popup.show();
    }

    @Override
    public void onClick(View v) {
        // Row tags are always strings, as set in bindItems.
        String tag = (String) v.getTag();

        // The business-card check is a separate if, not part of the chain below. It opens the card
        // URL through the plugin bridge's openNewPage call, and failures are toasted.
        if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.set_myCard))) {
            Map<String, String> param = new HashMap<>();
            param.put("pageurl", AppConstants.getBusinessCardUrl());
            PluginBridge.getInstance().invoke(control.getContext(), "ejs.provider.openNewPage", param, new ResponseCallback() {
                @Override
                public void onResponse(final Object response) {
                    handleResult((JsonObject) response);
                }

                @Override
                public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject responseJsonObject) {
                    if (control != null) {
                        control.toast(errorMsg);
                    }
                }

                public void handleResult(JsonObject result) {

                }
            });
        }

        // The remaining tags are checked as one else-if chain, each opening a screen. The feedback
        // entry opens its URL through openNewPage.
        if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.set_myfile))) {
            FileManageActivity.go(control.getContext());
        } else if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.set_account_save))) {
            SecuritySettingActivity.go(control.getContext());
        } else if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.feedback_title))) {

            Map<String, String> param = new HashMap<>(2);
            param.put("pageurl", AppConstants.getFeedbackUrl());

            PluginBridge.getInstance().invoke(control.getContext(), "ejs.provider.openNewPage", param, new ResponseCallback() {
                @Override
                public void onResponse(final Object response) {
                    handleResult((JsonObject) response);
                }

                @Override
                public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject responseJsonObject) {
                    if (control != null) {
                        control.toast(errorMsg);
                    }
                }

                public void handleResult(JsonObject result) {

                }

            });

        } else if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.about_title))) {
            AboutActivity.go(control.getContext());
        } else if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.set_title))) {
            SettingActivity.go(control.getContext());
        }
    }

    @Override
    public void onSave() {
        // The refresh event is posted before the model's items are cleared.
        EventBus.getDefault().post(new ReceiverEvent(SETTING_REFRESH_EVENT));
        model.clearItems();
    }

    @Override
    public void onReset() {
        // The divider is shown only when the department request succeeds with at least one item
        // map; a failed request hides it.
        model.requestItems(new ResponseCallback() {
            @Override
            public void onResponse(@Nullable Object response) {
                if (view != null) {
                    view.showDivider(model.getItemMaps().size() > 0);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject responseJsonObject) {
                if (view != null) {
                    view.showDivider(false);
                }
            }

        });
    }
}
