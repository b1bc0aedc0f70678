/*
 * Builds the fixed rows of the settings screen and handles switching the user's second department.
 * The constructor creates the row list once from string and image resources, and saveItems can
 * replace it. requestItems fetches the second department list into secondOus and derives
 * filteredOus, which getItemMaps exposes. requestItem switches to the entry at a position in
 * filteredOus, reloads the user info, stores it in UserSession and re-resolves the IM channel.
 * requestItem therefore depends on requestItems having filled filteredOus first.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.bean.SettingItemBean;
import com.quaralia.app.contract.SettingItemContract;
import com.quaralia.app.util.ImChannel;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingPresenter implements SettingItemContract.SettingItemModel {

    private Context context;

    private List<SettingItemBean> settingItems;

    /**
     * Raw list from the last successful getSecondOuList reply; entries are read by their ouguid
     * and userguid keys.
     */
    private List<Map<String, String>> secondOus = new ArrayList<>();

    /**
     * secondOus without the user's current department; requestItem positions index into this list.
     */
    private List<Map<String, String>> filteredOus = new ArrayList<>();

    public SettingPresenter(Context context) {
        this.context = context;
        // initSettingItems does not use gson, so gson can be assigned after it; gson must be set
        // before a requestItems reply is handled.
        initSettingItems();
        gson = new Gson();
    }

    Gson gson;

    @Override
    public List<SettingItemBean> getItems() {
        return settingItems;
    }


    @Override
    public void saveItems(List<SettingItemBean> items) {
        this.settingItems = items;
    }

    private void initSettingItems() {

        String set_account = context.getString(R.string.set_account_save);
        String set_myFile = context.getString(R.string.set_myfile);
        String set_myCard = context.getString(R.string.set_myCard);
        String about_title = context.getString(R.string.about_title);
        String feedback_title = context.getString(R.string.feedback_title);
        String set_title = context.getString(R.string.set_title);

        // Insertion order is the display order: card, file, account, feedback, about, settings;
        // the itembean numbers do not follow it.
        settingItems = new ArrayList<>();
        SettingItemBean itembean1 = new SettingItemBean(set_myCard, R.mipmap.my_card);
        settingItems.add(itembean1);
        SettingItemBean itembean4 = new SettingItemBean(set_myFile, R.mipmap.img_mine_file_icon);
        settingItems.add(itembean4);

        SettingItemBean itembean5 = new SettingItemBean(set_account, R.mipmap.img_mine_accont_icon);
        settingItems.add(itembean5);

        SettingItemBean itembean6 = new SettingItemBean(feedback_title, R.mipmap.img_mine_feedback_icon);
        settingItems.add(itembean6);
        SettingItemBean itembean2 = new SettingItemBean(about_title, R.mipmap.img_mine_about_icon);
        settingItems.add(itembean2);

        SettingItemBean itembean3 = new SettingItemBean(set_title, R.mipmap.img_mine_setting_icon);
        settingItems.add(itembean3);


    }

    @Override
    public List<Map<String, String>> getItemMaps() {
        return filteredOus;
    }

    @Override
    public void clearItems() {
        //过滤掉当前部门
        filteredOus.clear();
        for (Map<String, String> second : secondOus) {
            // optString gives "" when the user has no ouguid, and TextUtils.equals(null, "") is
            // false, so an entry without ouguid is kept.
            if (!TextUtils.equals(second.get("ouguid"), UserSession.getInstance().getUserInfo().optString("ouguid"))) {
                filteredOus.add(second);
            }
        }
    }

    @Override
    public void requestItems(ResponseCallback callback) {

        Map<String, String> postMap = new HashMap<>(1);
        postMap.put("method", "getSecondOuList");
        PluginBridge.getInstance().invoke(context, "contact.provider.serverOperation", postMap, new ResponseCallback() {
            @Override
            public void onResponse(Object obj) {

                JsonObject object = (JsonObject)obj;
                // A reply without secondoulist throws here, before the callback is reached.
                secondOus = gson.fromJson(object.get("secondoulist").getAsJsonArray(), new TypeToken<List<Map<String, String>>>() {
                }.getType());

                //"isMultiAccountMode" 非0 时（绑定多个部门）清除部门
                JsonElement sign = object.get("isMultiAccountMode");
                // If the mode is absent, empty or "0", the current department is filtered out, but
                // only when the list is non-empty; otherwise filteredOus keeps its old contents.
                // Any other mode empties filteredOus, so getItemMaps returns an empty list.
                if (sign == null || TextUtils.isEmpty(sign.getAsString()) || TextUtils.equals(sign.getAsString(), "0")) {

                    if (secondOus.size() > 0) {
                        clearItems();
                    }

                }else {
                    filteredOus.clear();
                }

                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject error) {
                if (callback != null) {
                    // A failed fetch still calls onResponse with null and leaves both lists as
                    // they were.
                    callback.onResponse(null);
                }
            }
        });
    }

    /**
     * 请求切换二次部门
     *
     * @param position
     */
    @Override
    public void requestItem(int position, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "changeSecondOu");
        // position must be valid in filteredOus, because it is read before the request is sent.
        params.put("ouguid", filteredOus.get(position).get("ouguid"));
        params.put("userguid", filteredOus.get(position).get("userguid"));
        PluginBridge.getInstance().invoke(context, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {

                // A null reply ends without calling the callback.
                if (object != null) {

                    try {
                        //获取切换部门后当前用户的信息，以刷新最新的userSession
                        requestUserInfo(new ResponseCallback<JsonObject>() {
                            @Override
                            public void onResponse(@Nullable JsonObject object) {


                                // A null user info reports failure and skips both the session
                                // update and the channel refresh.
                                if (object == null) {
                                    if (callback != null) {
                                        callback.onFailure(-1, "部门切换失败", null);
                                    }
                                    return;
                                }
                                // The session is updated before the IM channel is re-resolved.
                                UserSession.getInstance().setUserInfo(object.toString());
                                //更新IM通道，更新当前登录人信息
                                ImChannel.getInstance().resolveChannel();

                                if (callback != null) {
                                    callback.onResponse(null);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject error) {
                                if (callback != null) {
                                    callback.onFailure(-1, "部门切换失败", null);
                                }
                            }
                        });


                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailure(-1, "部门切换失败", null);
                        }
                    }

                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject error) {
                if (callback != null) {
                    // Passes on the server's message and error, but always with code -1.
                    callback.onFailure(-1, msg, error);
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void requestUserInfo(ResponseCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "getUserInfo");
        // The caller's typed callback goes straight to the bridge, so the reply arrives as the
        // parameter of requestItem's inner onResponse.
        PluginBridge.getInstance().invoke(context, "contact.provider.serverOperation", map, callback);
    }


}
