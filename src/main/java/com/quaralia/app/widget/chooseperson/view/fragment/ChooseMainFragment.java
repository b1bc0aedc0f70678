package com.quaralia.app.widget.chooseperson.view.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's page: its entries (R.id.ll_root), then the units and users of the opened unit of
 * the organisation under the path of units opened from the top, or the users a search found. A tap
 * on a unit opens it; in a picker of units its box chooses it.
 */
public class ChooseMainFragment extends ChooseBaseFragment {
    /**
     * The opened units, the top ({ouguid: ""}) first; the last one is listed.
     */
    private final List<JsonObject> path = new ArrayList<>();
    private TextView tvPath;

    @Override
    public void initView() {
        setLayout(R.layout.wpl_choose_main_fragment);
        list = (LinearLayout) findViewById(R.id.ll_choose_list);
        tvPath = (TextView) findViewById(R.id.tv_choose_path);
        JsonObject top = new JsonObject();
        top.addProperty("ouguid", "");
        top.addProperty("ouname", getString(R.string.choose_org));
        open(top);
    }

    private void open(JsonObject ou) {
        path.add(ou);
        load();
    }

    /**
     * Opens the unit above the listed one; false at the top.
     */
    public boolean back() {
        if (path.size() <= 1) {
            return false;
        }
        path.remove(path.size() - 1);
        load();
        return true;
    }

    /**
     * Lists the users found for keyword, or the opened unit again when it is empty.
     */
    public void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            load();
            return;
        }
        tvPath.setText(R.string.choose_search_result);
        choosePersonActivity.presenter.searchUsers(keyword, new ListCallback() {
            @Override
            public void onResponse(JsonObject data) {
                show(new JsonArray(), data.getAsJsonArray("infolist"));
            }
        });
    }

    private void load() {
        List<String> names = new ArrayList<>();
        for (JsonObject ou : path) {
            names.add(ou.get("ouname").getAsString());
        }
        tvPath.setText(TextUtils.join(" > ", names));
        list.removeAllViews();
        choosePersonActivity.presenter.getOUAndUserList(path.get(path.size() - 1).get("ouguid").getAsString(), new ListCallback() {
            @Override
            public void onResponse(JsonObject data) {
                show(data.getAsJsonArray("oulist"), data.getAsJsonArray("userlist"));
            }
        });
    }

    private void show(JsonArray ous, JsonArray users) {
        list.removeAllViews();
        for (JsonElement element : ous) {
            JsonObject ou = element.getAsJsonObject();
            View row = addRow(ou.get("ouname").getAsString(), ou);
            row.setOnClickListener(this);
            View box = row.findViewById(R.id.cb_choose);
            if (getBuilder().isOuOnly()) {
                box.setClickable(true);
                box.setOnClickListener(this);
            } else {
                box.setVisibility(View.GONE);
            }
        }
        addUsers(users);
        refreshChecks();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cb_choose) {
            choosePersonActivity.chooseOu((JsonObject) ((View) v.getParent()).getTag());
            refreshChecks();
        } else if (v.getTag() instanceof JsonObject) {
            open((JsonObject) v.getTag());
        } else {
            super.onClick(v);
        }
    }
}
