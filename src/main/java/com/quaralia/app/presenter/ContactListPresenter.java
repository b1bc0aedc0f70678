/*
 * Drives a contact browser with two lists: a breadcrumb of parent units, and one working list. The
 * working list holds either recent contacts or the units and users under a chosen unit. Each
 * request calls the contact plugin through PluginBridge, replaces the relevant list in place and
 * then answers with a null payload, so the view reads results through getMessages and
 * getCachedMessages. recentContacts serves both views, so requestAll and postMessage overwrite
 * each other's results, and requestMessages acts on whatever that list currently holds.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contract.MessageContract.MessageModel;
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

public class ContactListPresenter implements MessageModel {

    private Context context;
    private Gson gson;

    /**
     * Breadcrumb path of units. It is changed in place rather than reassigned, so the reference
     * returned by getMessages stays current.
     */
    private List<Map<String, String>> parentOus;
    /**
     * Holds recent contacts after requestAll, or units and users after postMessage.
     */
    private List<Map<String, String>> recentContacts;

    public ContactListPresenter(Context context) {
        this.context = context;
        parentOus = new ArrayList<>();
        recentContacts = new ArrayList<>();
        gson = new Gson();
    }

    @Override
    public List<Map<String, String>> getMessages() {
        return parentOus;
    }

    @Override
    public List<Map<String, String>> getCachedMessages() {
        return recentContacts;
    }

    /**
     * Empty: the callback is never invoked.
     */
    @Override
    public void requestUnread(ResponseCallback callback) {
    }

    /**
     * Deletes the recent contact at index from the local store. The same position is removed from
     * the list only after the store answers with success. index must be valid for recentContacts,
     * or get throws before any call is made.
     */
    @Override
    public void requestMessages(final int index, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteRecentContacts");
        params.put("userguid", recentContacts.get(index).get("userguid"));

        PluginBridge.getInstance().invoke(context, "contact.provider.localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                recentContacts.remove(index);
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

    @Override
    public void requestByKeyword(String ouguid, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getParentOUList");
        params.put("ouguid", ouguid);

        PluginBridge.getInstance().invoke(context, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // The infolist array replaces the breadcrumb wholesale and is then reversed: for
                // example, [C, B, A] becomes [A, B, C].
                List<Map<String, String>> listObj = gson.fromJson(object.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
				parentOus.clear();
                parentOus.addAll(listObj);
                Collections.reverse(parentOus);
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

    @Override
    public void requestAll(final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getRecentContacts");

        PluginBridge.getInstance().invoke(context, "contact.provider.localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                List<Map<String, String>> listObj = gson.fromJson(object.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
				recentContacts.clear();
                recentContacts.addAll(listObj);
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

    /**
     * type 0 reads the local store and any other value reads the server. A null department asks
     * for the top level with an empty ouguid.
     */
    @Override
    public void postMessage(int type, final Map<String, String> department, final ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getOUAndUserList");
        params.put("ouguid", department != null ? department.get("ouguid") : "");

        String operation = type == 0 ? "contact.provider.localOperation" : "contact.provider.serverOperation";

        PluginBridge.getInstance().invoke(context, operation, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                List<Map<String, String>> ous = gson.fromJson(object.getAsJsonArray("oulist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                List<Map<String, String>> users = gson.fromJson(object.getAsJsonArray("userlist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                recentContacts.clear();
                // The contact_user_top resource set to "1" lists users before units; any other
                // value lists units first.
                if ("1".equals(context.getString(R.string.contact_user_top))) {
                    recentContacts.addAll(users);
                    recentContacts.addAll(ous);
                } else {
                    recentContacts.addAll(ous);
                    recentContacts.addAll(users);
                }

                // The breadcrumb changes only after a successful load, so a failed navigation
                // leaves the path as it was.
                updateBreadcrumb(department);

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

    // 部门已在路径中则截断到该部门，否则追加到路径末尾
    private void updateBreadcrumb(Map<String, String> department) {
        if (parentOus == null) {
            return;
        }
        // indexOf compares maps by content. Example: with path [A, B, C], department B is found at
        // index 1 and the path becomes [A, B], while department D makes [A, B, C, D]. A one-entry
        // path is left as is, and a null department is never appended.
        int lastIndex = parentOus.indexOf(department);
        if (lastIndex > -1) {
            if (parentOus.size() > 1) {
                List<Map<String, String>> newOus = new ArrayList<>(parentOus.subList(0, lastIndex + 1));
                parentOus.clear();
                parentOus.addAll(newOus);
            }
        } else {
            if (department != null) {
                parentOus.add(department);
            }
        }
    }
}
