/*
 * Answers contact requests from the local store on a background task. invoke checks the params,
 * creates one TaskExecutor on first use and reuses it, and passes the JsonObject from answer to
 * the callback through the TaskCallback. answer maps the "method" param to a ContactDbHelper query
 * or write. A null result is reported through dataError, and an exception thrown by the task
 * becomes onFailure with code -1.
 */
package com.quaralia.contact.plugin;

import android.content.Context;

import com.quaralia.contact.db.ContactDbHelper;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.task.TaskExecutor;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Contact requests answered from the local store (the synchronised organisation and the recent
 * contacts), run off the main thread. Methods match regardless of case; an unknown one fails.
 */
public class LocalOperation extends PluginAction {

    private TaskExecutor taskExecutor;

    @Override
    public void invoke(Context context, final Map<String, String> params, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(params, callback)) {
            return;
        }
        // Created on the first call and kept for every later call on this instance.
        if (taskExecutor == null) {
            taskExecutor = new TaskExecutor();
        }
        taskExecutor.execute(new Callable<JsonObject>() {
            @Override
            public JsonObject call() {
                return answer(params);
            }
        }, new TaskCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // A null result comes from an unknown method or from a store call that returned
                // null, and is reported as a data error instead of being passed on.
                if (result == null) {
                    dataError(callback);
                } else if (callback != null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (callback != null) {
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of passing null.
                    callback.onFailure(-1, String.valueOf(t.getMessage()), null);
                }
            }
        });
    }

    private JsonObject answer(Map<String, String> p) {
        ContactDbHelper db = ContactDbHelper.getInstance();
        String method = p.get("method");
        JsonObject result = new JsonObject();
        // Write methods such as addRecentContact and deleteRecentContacts answer an empty
        // JsonObject; list queries wrap their array under "infolist".
        if ("getRecentContacts".equalsIgnoreCase(method)) {
            result.add("infolist", db.getRecentContacts());
        } else if ("addRecentContact".equalsIgnoreCase(method)) {
            db.addRecentContact(p.get("userguid"), p.get("displayname"), p.get("ouname"), p.get("mobile"),
                    p.get("sequenceid"), p.get("photourl"));
        } else if ("deleteRecentContacts".equalsIgnoreCase(method)) {
            db.deleteRecentContact(value(p, "userguid"));
        } else if ("getOUAndUserList".equalsIgnoreCase(method)) {
            // These lookups replace the result object with the JsonObject the store returns.
            result = db.getOUAndUserList(value(p, "ouguid"));
        } else if ("getContactDetailInfo".equalsIgnoreCase(method)) {
            result = db.getUser(p.get("userguid"), value(p, "sequenceid"));
        } else if ("getSecondOUList".equalsIgnoreCase(method)) {
            result.add("infolist", db.getSecondOUList(value(p, "userguid")));
        } else if ("getOUInfo".equalsIgnoreCase(method)) {
            result = db.getOUInfo(value(p, "ouguid"));
        } else if ("searchContactsWithKeyword".equalsIgnoreCase(method)) {
            // 1 and 50 are given to NumberUtil.parseInt as the defaults for the page index and the
            // page size.
            result.add("infolist", db.searchUsers(value(p, "keyword"), NumberUtil.parseInt(p.get("currentpageindex"), 1),
                    NumberUtil.parseInt(p.get("pagesize"), 50)));
        } else {
            return null;
        }
        return result;
    }

    /**
     * A missing or null-valued key reads as ""; calls that use p.get directly still receive null.
     */
    private static String value(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key);
    }
}
