/*
 * Keeps two group lists for display, one for groups the user manages and one for groups they
 * joined, along with their section titles. groupSections holds the same two list objects, so
 * filling managedGroups and joinedGroups in place also updates getTree. requestRooms loads groups
 * and then rooms through the IM plugin named by the current channel. Under ccim it loads groups
 * only and splits them by ownership. A server load that fails falls back once to the local store.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.GroupRoomContract.GroupRoomModel;
import com.quaralia.app.util.ImChannel;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupListPresenter implements GroupRoomModel {

    private Context context;
    private Gson gson;

    /**
     * Section headers, in the same order as groupSections.
     */
    private List<Map<String, String>> groupTitles;
    private List<List<Map<String, String>>> groupSections;

    private List<Map<String, String>> managedGroups;
    private List<Map<String, String>> joinedGroups;

    /**
     * IM channel read once at construction; it also names the plugin that every request goes to.
     */
    private String imType;

    public GroupListPresenter(Context context) {
        this.context = context;
        gson = new Gson();
        groupTitles = new ArrayList<>();
        groupSections = new ArrayList<>();
        managedGroups = new ArrayList<>();
        joinedGroups = new ArrayList<>();
        groupSections.add(managedGroups);
        groupSections.add(joinedGroups);

        Map<String, String> mangedGroupMap = new HashMap<>();
        mangedGroupMap.put("title", context.getString(R.string.org_im_group));
        groupTitles.add(mangedGroupMap);

        Map<String, String> joinedGrupMap = new HashMap<>();
        joinedGrupMap.put("title", context.getString(R.string.org_im_room));
        groupTitles.add(joinedGrupMap);

        imType = ImChannel.getInstance().getChannel();

        // 如果是ccim，则把群组和讨论组的标题换成我管理的群和我加入的群
        if (TextUtils.equals(imType, "ccim")) {
            imType = "ccim";
            // The ccim titles replace the resource titles rather than adding to them, so the two
            // headers still line up with the two sections.
            groupTitles.clear();
            Map<String, String> managedMap = new HashMap<>();
            managedMap.put("title", "我管理的群");
            groupTitles.add(managedMap);

            Map<String, String> joinedMap = new HashMap<>();
            joinedMap.put("title", "我加入的群");
            groupTitles.add(joinedMap);
        }
    }

    @Override
    public List<Map<String, String>> getGroups() {
        return managedGroups;
    }

    /**
     * isGroup selects getGroupList into managedGroups or getRoomList into joinedGroups. A missing
     * infolist just empties that list.
     */
    @Override
    public void requestRoomsPage(final boolean isGroup, final boolean server, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        if (isGroup) {
            params.put("method", "getGroupList");
        } else {
            params.put("method", "getRoomList");
        }

        String operation = server ? "serverOperation" : "localOperation";
        PluginBridge.getInstance().invoke(context, imType, "provider", operation, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                List<Map<String, String>> listObj = gson.fromJson(object.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                if (isGroup) {
                    managedGroups.clear();
                    if (listObj != null) {
                        managedGroups.addAll(listObj);
                    }
                } else {
                    joinedGroups.clear();
                    if (listObj != null) {
                        joinedGroups.addAll(listObj);
                    }
                }
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject exceptionObject) {
                // A failed server request is retried once against the local store. The retry
                // passes server=false, so a second failure goes to the callback.
                if (server) {
                    requestRoomsPage(isGroup, false, callback);
                } else if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, exceptionObject);
                }
            }
        });
    }

    /**
     * Always loads groups first. Outside ccim it then loads rooms and answers only after both
     * succeed; a failure at either step is forwarded.
     */
    @Override
    public void requestRooms(boolean server, final ResponseCallback callback) {
        requestRoomsPage(true, server, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {

                // 不是我创建、也不是我管理的群，移到我加入的群中
                if (TextUtils.equals(imType, "ccim")) {

                    joinedGroups.clear();
                    Iterator<Map<String, String>> it = managedGroups.iterator();

                    // The user's sequenceid is compared with each group's ownerid.
                    String userId = UserSession.getInstance().getUserInfo().optString("sequenceid");

                    while (it.hasNext()) {
                        Map<String, String> m = it.next();
                        // Example: with sequenceid u1, a group with ownerid u2 and ismanager 0
                        // moves to joinedGroups, while one with ismanager 1 or ownerid u1 stays.
                        // Moved entries gain roomname and roomid copies of groupname and groupid,
                        // so the joined section can read them with room keys.
                        if (!TextUtils.equals(m.get("ownerid"), userId) && !TextUtils.equals(m.get("ismanager"), "1")) {
                            m.put("roomname", m.get("groupname"));
                            m.put("roomid", m.get("groupid"));
                            joinedGroups.add(m);
                            it.remove();
                        }
                    }

                    if (callback != null) {
                        callback.onResponse(null);
                    }

                } else {
                    requestRoomsPage(false, server, new ResponseCallback<JsonObject>() {

                        @Override
                        public void onResponse(JsonObject object) {
                            if (callback != null) {
                                callback.onResponse(null);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject exceptionObject) {
                            if (callback != null) {
                                callback.onFailure(errorCode, errorMsg, exceptionObject);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject exceptionObject) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, exceptionObject);
                }
            }
        });
    }

    @Override
    public List<Map<String, String>> getRooms() {
        return joinedGroups;
    }

    @Override
    public List<Map<String, String>> getSelected() {
        return groupTitles;
    }

    @Override
    public List<List<Map<String, String>>> getTree() {
        return groupSections;
    }

    /**
     * Returns the IM channel name held in imType.
     */
    @Override
    public String getRoomName() {
        return imType;
    }
}
