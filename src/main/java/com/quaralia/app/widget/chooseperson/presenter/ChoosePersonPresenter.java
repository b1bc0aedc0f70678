package com.quaralia.app.widget.chooseperson.presenter;

import android.text.TextUtils;

import com.quaralia.app.widget.chooseperson.impl.IChoosePerson;
import com.quaralia.app.widget.chooseperson.view.fragment.ChooseBaseFragment;
import com.quaralia.app.widget.chooseperson.view.fragment.ChooseMainFragment;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter of the person picker: its pages, and the contact plug-in's lists they show.
 */
public class ChoosePersonPresenter implements BasePresenter {
    protected IChoosePerson.IView view;
    protected ActivityControl control;
    protected Map<IChoosePerson.FragmentKeys, ChooseBaseFragment> fragments = new HashMap<>();

    public ChoosePersonPresenter(IChoosePerson.IView view, ActivityControl control) {
        this.view = view;
        this.control = control;
    }

    /**
     * Puts the picker's page in.
     */
    @Override
    public void start() {
        getFragment(IChoosePerson.FragmentKeys.Main);
    }

    /**
     * The page of key, created and added to the picker on first use.
     */
    public ChooseBaseFragment getFragment(IChoosePerson.FragmentKeys key) {
        ChooseBaseFragment fragment = fragments.get(key);
        if (fragment == null) {
            fragment = new ChooseMainFragment();
            fragments.put(key, fragment);
            view.addFragment2Transaction(fragment);
        }
        return fragment;
    }

    /**
     * Lists the users found for keyword, or the opened unit again when it is empty.
     */
    public void search(String keyword) {
        ((ChooseMainFragment) getFragment(IChoosePerson.FragmentKeys.Main)).search(keyword);
    }

    /**
     * The units and users under ouguid ("" for the top units): {oulist, userlist}.
     */
    public void getOUAndUserList(String ouguid, ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getOUAndUserList");
        params.put("ouguid", ouguid);
        PluginBridge.getInstance().invoke(control.getContext(), "contact", "provider", operation(), params, callback);
    }

    /**
     * The first 50 users whose name, login id or mobile holds keyword: {infolist}.
     */
    public void searchUsers(String keyword, ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "searchContactsWithKeyword");
        params.put("keyword", keyword);
        params.put("currentpageindex", "1");
        params.put("pagesize", "50");
        PluginBridge.getInstance().invoke(control.getContext(), "contact", "provider", operation(), params, callback);
    }

    /**
     * The synchronised organisation is read locally, unless the picker always uses the server's
     * data or nothing has been synchronised yet.
     */
    private String operation() {
        boolean local = !view.getBuilder().isAlwaysUseNetData() && !TextUtils.isEmpty(CacheStore.getValue("key_lastSynTime"));
        return local ? "localOperation" : "serverOperation";
    }
}
