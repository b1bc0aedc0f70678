/*
 * Keeps the custom groups in three final list fields that requestRooms empties and refills in
 * place, so a list a getter returned earlier still shows the latest load. Every create, rename,
 * delete, member removal and member addition goes through change, which posts the action and, on
 * success, runs requestRooms with the caller's callback. The caller therefore hears back only
 * after the lists are rebuilt, and must read the results through the getters because onResponse
 * receives null. saveSelectedRoom must run before requestRoomTree, which takes its group from the
 * stored value.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.app.contract.RoomSelectContract;
import com.quaralia.contact.api.ContactRequests;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's custom contact groups, stored by the platform server. getRooms holds the groups
 * (groupguid, groupname); getRoomTree each group's members (objectguid, objectname, groupguid)
 * ending with an "add" entry; getSelectedRooms and getRoomTreeCache the same groups without it.
 * requestRoomDetail creates a group, requestRoomUpdate renames one, requestRoomMembers deletes one,
 * requestRoomMove removes a member and requestRoomTree adds users to the group saveSelectedRoom
 * named; each reloads the groups afterwards.
 */
public class GroupManageModelImpl implements RoomSelectContract.RoomSelectModel {

    private Context context;
    private final List<Map<String, String>> groups = new ArrayList<>();
    private final List<List<Map<String, String>>> tree = new ArrayList<>();
    private final List<List<Map<String, String>>> treeCache = new ArrayList<>();
    /**
     * Set by saveSelectedRoom and read only by requestRoomTree; it keeps its initial value until
     * saveSelectedRoom runs.
     */
    private String selectedGroup = "";

    public GroupManageModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public void requestRooms(final ResponseCallback callback) {
        post("getcustomgrouplist", new HashMap<String, String>(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(@Nullable JsonObject data) {
                // The infolist array is parsed into generic maps; each entry's memberlist is then
                // cast to a list of string maps, so the member maps are the parsed objects
                // themselves.
                List<Map<String, Object>> list = new Gson().fromJson(data.getAsJsonArray("infolist"),
                        new TypeToken<List<Map<String, Object>>>() { }.getType());
                // All three lists are cleared before refilling so a reload replaces the old groups
                // rather than appending; group i in groups lines up with row i in tree and in
                // treeCache.
                groups.clear();
                tree.clear();
                treeCache.clear();
                for (Map<String, Object> item : list) {
                    Map<String, String> group = new HashMap<>();
                    group.put("groupguid", (String) item.get("groupguid"));
                    group.put("groupname", (String) item.get("groupname"));
                    groups.add(group);
                    List<Map<String, String>> members = new ArrayList<>();
                    for (Map<String, String> member : (List<Map<String, String>>) item.get("memberlist")) {
                        // Each member map is tagged in place with its group's id, so a member row
                        // alone identifies its group.
                        member.put("groupguid", group.get("groupguid"));
                        members.add(member);
                    }
                    // The cache row is a copy of the list taken before the add entry is appended,
                    // but the copy is shallow and shares the same member maps. Example: a group
                    // with two members gives a tree row of three entries (two members, then add)
                    // and a cache row of two.
                    treeCache.add(new ArrayList<>(members));
                    Map<String, String> add = new HashMap<>();
                    add.put("objectguid", "add");
                    add.put("objectname", "");
                    add.put("groupguid", group.get("groupguid"));
                    members.add(add);
                    tree.add(members);
                }
                // Success is signalled with null; the results are only in the fields.
                callback.onResponse(null);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                // Nothing has been cleared on this path, so the lists keep the previous load's
                // groups.
                callback.onFailure(errorCode, errorMsg, data);
            }
        });
    }

    @Override
    public void requestAllRooms(ResponseCallback callback) {
        requestRooms(callback);
    }

    @Override
    public List<Map<String, String>> getRooms() {
        return groups;
    }

    @Override
    public List<Map<String, String>> getSelectedRooms() {
        return groups;
    }

    @Override
    public List<List<Map<String, String>>> getRoomTree() {
        return tree;
    }

    @Override
    public List<List<Map<String, String>>> getRoomTreeCache() {
        return treeCache;
    }

    @Override
    public void saveSelectedRoom(String roomId) {
        selectedGroup = roomId;
    }

    @Override
    public void requestRoomDetail(String name, ResponseCallback callback) {
        change("addcustomgroup", params("groupname", name), callback);
    }

    @Override
    public void requestRoomUpdate(String groupguid, String name, ResponseCallback callback) {
        Map<String, String> params = params("groupguid", groupguid);
        params.put("groupname", name);
        change("renamecustomgroup", params, callback);
    }

    @Override
    public void requestRoomMembers(String groupguid, ResponseCallback callback) {
        change("deletecustomgroup", params("groupguid", groupguid), callback);
    }

    @Override
    public void requestRoomMove(String groupguid, String userguid, ResponseCallback callback) {
        Map<String, String> params = params("groupguid", groupguid);
        params.put("userguid", userguid);
        change("deletecustomgroupmember", params, callback);
    }

    @Override
    public void requestRoomTree(String userguids, ResponseCallback callback) {
        // The group comes from saveSelectedRoom, not from an argument; userguids is passed on
        // unchanged as one string.
        Map<String, String> params = params("groupguid", selectedGroup);
        params.put("userguids", userguids);
        change("addcustomgroupmember", params, callback);
    }

    /**
     * Returns a new mutable map so callers can add a second key before sending.
     */
    private static Map<String, String> params(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /** Sends a change, then reloads the groups before answering. */
    private void change(String action, Map<String, String> params, final ResponseCallback callback) {
        post(action, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(@Nullable JsonObject data) {
                // The caller's callback is handed to the reload, so it reports the reload's
                // result: a change that succeeded is still reported as a failure if the group list
                // then fails to load.
                requestRooms(callback);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                // A failed change skips the reload, leaving the lists as they were.
                callback.onFailure(errorCode, errorMsg, data);
            }
        });
    }

    private void post(String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        // Builds the request from the action name and parameters through ContactRequests and
        // starts it at once with the given callback.
        new SimpleRequest(context, ContactRequests.post(action, params), callback).call();
    }
}
