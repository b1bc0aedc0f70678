/*
 * Drives contact search for one screen, whose mode comes from the TAG intent extra. In the all
 * mode, the constructor gathers the registered modules and adds group and chat-message entries
 * when ImChannel reports isCcim. It then sorts them and rewrites their entry pages to search
 * pages. requestModule asks the contact plugin for the first page of 50 matches, locally or on the
 * server depending on the mode. It replaces searchResults with the returned infolist and reports
 * back with the caller's result value.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.contract.ModuleContract;
import com.quaralia.app.module.ModuleManager;
import com.quaralia.app.util.ImChannel;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSearchPresenter implements ModuleContract.ModuleModel {
    private List<ModuleBean> modules = new ArrayList<>();
    private List<Map<String, String>> searchResults = new ArrayList<>();
    private Gson gson = new Gson();

    public static final String EXTRA_TAG = "TAG";
    public static final int TYPE_SERVER = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_ALL = -1;

    private int type;

    public ContactSearchPresenter(Intent data) {
        // A missing extra defaults to -1, which is TYPE_ALL, so only that mode builds the module
        // list; TYPE_SERVER and TYPE_LOCAL leave modules empty.
        type = data.getIntExtra(EXTRA_TAG, -1);
        if (type == TYPE_ALL) {
            modules.addAll(ModuleManager.getModules());
            if (ImChannel.getInstance().isCcim()) {
                ModuleBean groupModule = new ModuleBean();
                groupModule.modulename = "群组";
                groupModule.type = "1";
                ModuleBean msgModule = new ModuleBean();
                msgModule.modulename = "聊天消息";
                msgModule.type = "2";
                modules.add(groupModule);
                modules.add(msgModule);
            }
            // Sorting uses ModuleBean's own ordering, so the two added entries land wherever that
            // ordering places them.
            Collections.sort(modules);
            fixSearchUrls();
        }
    }

    /**
     * 修正加载页的url，使其指向对应模块的搜索页。
     */
    private void fixSearchUrls() {
        if (modules == null) {
            return;
        }
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).loadBean != null) {
                if (!TextUtils.isEmpty(modules.get(i).loadBean.searchUrl)) {
                    modules.get(i).loadBean.h5Enter = modules.get(i).loadBean.searchUrl;
                }
                else if (modules.get(i).loadBean.h5Enter.endsWith(".html")) {
                    String destUrl = modules.get(i).loadBean.h5Enter;
                    destUrl = destUrl.substring(0, destUrl.lastIndexOf(".html")) + "_search.html";
                    modules.get(i).loadBean.h5Enter = destUrl;
                }
            }
        }
    }

    @Override
    public int getModuleCount() {
        // Returns the mode read from the intent, not a count of modules.
        return type;
    }

    @Override
    public List<ModuleBean> getModules() {
        return modules;
    }

    @Override
    public List<Map<String, String>> getModuleMaps() {
        return searchResults;
    }

    @Override
    public void requestModule(Context context, String keyword, ResponseCallback<Integer> callback, int result) {
        // 搜索 联系人
        doSearch(context, keyword, callback, result);
    }

    private void doSearch(Context context, String keyword, final ResponseCallback<Integer> callback, final
    int result) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("method", "searchContactsWithKeyword");
        paramMap.put("keyword", keyword);
        paramMap.put("currentpageindex", "1");
        // The page size comes from getModuleVersion, so each search asks for at most 50 rows of
        // page 1.
        paramMap.put("pagesize", "" + getModuleVersion());

        PluginBridge.getInstance().invoke(context, "contact", "provider",
                type == TYPE_LOCAL ? "localOperation" : "serverOperation", paramMap, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject resultJson) {
                List<Map<String, String>> dataList = gson.fromJson(resultJson.getAsJsonArray("infolist"), new
                        TypeToken<List<Map<String, String>>>() { }.getType());
                // A missing infolist parses to null and is treated as no matches, so the old
                // results are still cleared.
                if (dataList == null) {
                    dataList = new ArrayList<Map<String, String>>();
                }
                searchResults.clear();
                searchResults.addAll(dataList);
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
                if (callback != null) {
                    // Failure reports the caller's result value as the code, not the bridge's
                    // errorCode.
                    callback.onFailure(result, errorMsg, error);
                }
            }
        });
    }

    @Override
    public int getModuleVersion() {
        return 50;
    }
}
