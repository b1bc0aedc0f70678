package com.quaralia.app.widget.chooseperson.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;

/**
 * A page of the person picker: a list of rows, each with a box that shows whether its item is
 * chosen. A tap on a user row chooses or unchooses the user.
 */
public class ChooseBaseFragment extends FrmBaseFragment implements View.OnClickListener {
    public ChoosePersonActivity choosePersonActivity;
    /**
     * The page's rows; each row's tag is its item.
     */
    protected LinearLayout list;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        choosePersonActivity = (ChoosePersonActivity) getActivity();
        pageControl.setShowNbBar(false);
        initView();
    }

    public void initView() {
    }

    public ChoosePersonActivity.Builder getBuilder() {
        return choosePersonActivity.getBuilder();
    }

    public LinkedHashSet<UserBean> getChoosedUser() {
        return choosePersonActivity.getChoosedUser();
    }

    protected View addRow(String name, Object item) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.wpl_choose_person_item, list, false);
        ((TextView) row.findViewById(R.id.tv_choose_name)).setText(name);
        row.findViewById(R.id.cb_choose).setVisibility(getBuilder().isHideCheckBox() ? View.GONE : View.VISIBLE);
        row.setTag(item);
        list.addView(row);
        return row;
    }

    /**
     * Adds a row for each user; users the picker may not choose cannot be tapped. A picker of units
     * lists no users.
     */
    protected void addUsers(JsonArray users) {
        if (getBuilder().isOuOnly()) {
            return;
        }
        for (JsonElement element : users) {
            UserBean user = new Gson().fromJson(element, UserBean.class);
            View row = addRow(user.displayname, user);
            if (choosePersonActivity.isUnable(user.userguid)) {
                row.setEnabled(false);
                row.findViewById(R.id.cb_choose).setEnabled(false);
            } else {
                row.setOnClickListener(this);
            }
        }
    }

    /**
     * Sets each row's box to whether its item is chosen.
     */
    protected void refreshChecks() {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ((CheckBox) row.findViewById(R.id.cb_choose)).setChecked(choosePersonActivity.isChoosed(row.getTag()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof UserBean) {
            choosePersonActivity.chooseUser((UserBean) v.getTag());
            refreshChecks();
        }
    }

    /**
     * The answer of a list request; a failure is shown as a toast.
     */
    protected abstract class ListCallback implements ResponseCallback<JsonObject> {
        @Override
        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
            toast(errorMsg);
        }
    }
}
