package com.quaralia.app.widget.chooseperson.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.app.widget.chooseperson.impl.IChoosePerson;
import com.quaralia.app.widget.chooseperson.presenter.ChoosePersonPresenter;
import com.quaralia.app.widget.chooseperson.view.fragment.ChooseMainFragment;
import com.quaralia.core.util.common.ActivityResultUtil;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.SearchBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The person picker. Its settings come in the intent as a Builder under "builder". The chosen users
 * (or, in a picker of units, the chosen units {ouguid, ouname}) go back as a JSON array in
 * "resultData".
 */
public class ChoosePersonActivity extends FrmBaseActivity implements IChoosePerson.IView {
    public ChoosePersonPresenter presenter;
    protected Builder builder;
    private final LinkedHashSet<UserBean> choosedUsers = new LinkedHashSet<>();
    private final LinkedHashSet<ChatGroupBean> choosedGroups = new LinkedHashSet<>();
    private final Map<String, JsonObject> choosedOus = new LinkedHashMap<>();
    private final Set<String> unableUsers = new HashSet<>();
    private TextView tvCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBuilder();
        for (String userguid : guids(builder.selectedUserguidsJson)) {
            UserBean user = new UserBean();
            user.userguid = userguid;
            choosedUsers.add(user);
        }
        for (String ouguid : guids(builder.selectedOuguidsJson)) {
            JsonObject ou = new JsonObject();
            ou.addProperty("ouguid", ouguid);
            choosedOus.put(ouguid, ou);
        }
        unableUsers.addAll(guids(builder.unableUsersJson));
        presenter = new ChoosePersonPresenter(this, pageControl);
        initView();
        if (presenter != null) {
            presenter.start();
        }
    }

    protected void initBuilder() {
        builder = (Builder) getIntent().getSerializableExtra("builder");
    }

    public void initView() {
        setLayout(R.layout.wpl_choose_person_activity);
        setTitle(getString(R.string.choose_person_title));
        new SearchBar(pageControl).init();
        tvCount = (TextView) findViewById(R.id.tv_choose_count);
        findViewById(R.id.ll_choose_bottom).setVisibility(builder.single ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_choose_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseComplete();
            }
        });
        showCount();
    }

    @Override
    public void addFragment2Transaction(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.fl_choose_content, fragment).commitNow();
    }

    @Override
    public Builder getBuilder() {
        return builder;
    }

    public LinkedHashSet<UserBean> getChoosedUser() {
        return choosedUsers;
    }

    /**
     * No page of this picker lists chat groups: they come from the IM channel.
     */
    public LinkedHashSet<ChatGroupBean> getChoosedChatGroup() {
        return choosedGroups;
    }

    public boolean isUnable(String userguid) {
        return unableUsers.contains(userguid);
    }

    /**
     * Whether the item of a row, a UserBean or a unit, is chosen.
     */
    public boolean isChoosed(Object item) {
        return item instanceof UserBean ? choosedUsers.contains(item)
                : choosedOus.containsKey(((JsonObject) item).get("ouguid").getAsString());
    }

    /**
     * Chooses the user, or unchooses a chosen one. In single mode the choice completes the picker.
     */
    public void chooseUser(UserBean user) {
        if (builder.single) {
            choosedUsers.clear();
        }
        if (!choosedUsers.remove(user) && canChoose()) {
            choosedUsers.add(user);
        }
        afterChoose();
    }

    public void chooseOu(JsonObject ou) {
        String ouguid = ou.get("ouguid").getAsString();
        if (builder.single) {
            choosedOus.clear();
        }
        if (choosedOus.remove(ouguid) == null && canChoose()) {
            choosedOus.put(ouguid, ou);
        }
        afterChoose();
    }

    /**
     * False, with a toast, when the most that may be chosen are chosen.
     */
    private boolean canChoose() {
        int max = NumberUtil.parseInt(builder.maxChooseCount, 0);
        if (max > 0 && choosedUsers.size() + choosedOus.size() >= max) {
            toast(getString(R.string.choose_max, max));
            return false;
        }
        return true;
    }

    private void afterChoose() {
        if (builder.single) {
            onChooseComplete();
        } else {
            showCount();
        }
    }

    private void showCount() {
        tvCount.setText(getString(R.string.choose_count, choosedUsers.size() + choosedOus.size()));
    }

    public void onChooseComplete() {
        ActivityResultUtil.setResult(this, new Gson().toJson(builder.ouOnly ? choosedOus.values() : choosedUsers));
        finish();
    }

    @Override
    public void onNbSearch(String keyword) {
        presenter.search(keyword);
    }

    @Override
    public void onNbSearchClear() {
        presenter.search("");
    }

    @Override
    public void onNbBack() {
        onBackPressed();
    }

    /**
     * Back opens the unit above the listed one, and closes the picker at the top.
     */
    @Override
    public void onBackPressed() {
        if (presenter == null || !((ChooseMainFragment) presenter.getFragment(IChoosePerson.FragmentKeys.Main)).back()) {
            super.onBackPressed();
        }
    }

    private static List<String> guids(String json) {
        List<String> guids = TextUtils.isEmpty(json) ? null : new Gson().<List<String>>fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        return guids == null ? Collections.<String>emptyList() : guids;
    }

    /**
     * The picker's settings, and its start from an activity or a fragment, whose
     * onActivityResult gets the result under the request code.
     */
    public static class Builder implements Serializable {
        private transient Object starter;
        private boolean single;
        /** Units are chosen instead of users. */
        private boolean ouOnly;
        /** Chat groups may be chosen too; they come from the IM channel. */
        private boolean groupEnable;
        private boolean hideCheckBox;
        /** The organisation is read from the server even when it has been synchronised. */
        private boolean alwaysUseNetData;
        /** Only IM users can be chosen. */
        private boolean msgOnly;
        /** The most that may be chosen, a number; empty or 0 for no limit. */
        private String maxChooseCount;
        /** JSON arrays of guids: the users and units chosen at the start, the users that cannot be chosen. */
        private String selectedUserguidsJson;
        private String selectedOuguidsJson;
        private String unableUsersJson;
        /** The page's "custom" range setting, passed on as given. */
        private String selectRange;

        public static Builder newInstance(Activity activity) {
            return starter(activity);
        }

        public static Builder newInstance(Fragment fragment) {
            return starter(fragment);
        }

        public static Builder newInstance(android.app.Fragment fragment) {
            return starter(fragment);
        }

        private static Builder starter(Object starter) {
            Builder builder = new Builder();
            builder.starter = starter;
            return builder;
        }

        public Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public Builder setOuOnly(boolean ouOnly) {
            this.ouOnly = ouOnly;
            return this;
        }

        public Builder setGroupEnable(boolean groupEnable) {
            this.groupEnable = groupEnable;
            return this;
        }

        public Builder hideCheckBox(boolean hideCheckBox) {
            this.hideCheckBox = hideCheckBox;
            return this;
        }

        public Builder setAlwaysUseNetData(boolean alwaysUseNetData) {
            this.alwaysUseNetData = alwaysUseNetData;
            return this;
        }

        public Builder setMsgOnly(boolean msgOnly) {
            this.msgOnly = msgOnly;
            return this;
        }

        public Builder setMaxChooseCount(String maxChooseCount) {
            this.maxChooseCount = maxChooseCount;
            return this;
        }

        public Builder setSelectedUserguidsJson(String selectedUserguidsJson) {
            this.selectedUserguidsJson = selectedUserguidsJson;
            return this;
        }

        public Builder setSelectedOuguidsJson(String selectedOuguidsJson) {
            this.selectedOuguidsJson = selectedOuguidsJson;
            return this;
        }

        public Builder setUnableUsersJson(String unableUsersJson) {
            this.unableUsersJson = unableUsersJson;
            return this;
        }

        public Builder setSelectRange(String selectRange) {
            this.selectRange = selectRange;
            return this;
        }

        public Builder build() {
            return this;
        }

        public boolean isSingle() {
            return single;
        }

        public boolean isOuOnly() {
            return ouOnly;
        }

        public boolean isHideCheckBox() {
            return hideCheckBox;
        }

        public boolean isAlwaysUseNetData() {
            return alwaysUseNetData;
        }

        public boolean isMsgOnly() {
            return msgOnly;
        }

        public void go(int requestCode) {
            if (starter instanceof Activity) {
                ((Activity) starter).startActivityForResult(intent((Activity) starter), requestCode);
            } else if (starter instanceof Fragment) {
                ((Fragment) starter).startActivityForResult(intent(((Fragment) starter).getActivity()), requestCode);
            } else {
                android.app.Fragment fragment = (android.app.Fragment) starter;
                fragment.startActivityForResult(intent(fragment.getActivity()), requestCode);
            }
        }

        private Intent intent(Context context) {
            return new Intent(context, ChoosePersonActivity.class).putExtra("builder", this);
        }
    }
}
