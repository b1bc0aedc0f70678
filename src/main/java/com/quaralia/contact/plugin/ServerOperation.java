/*
 * Forwards a contact request to the platform. invoke matches the "method" param against METHODS
 * regardless of case, builds a Retrofit call with ContactRequests.post from the lower-cased name
 * and all params, and runs it with SimpleRequest. synOrganization is intercepted: on a background
 * task the returned organisation is written through ContactDbHelper and the sync time to
 * CacheStore, and only then does the caller get success with an empty object. An unknown method,
 * or a null call from ContactRequests, ends in dataError.
 */
package com.quaralia.contact.plugin;

import android.content.Context;

import com.quaralia.contact.api.ContactRequests;
import com.quaralia.contact.db.ContactDbHelper;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.DateUtils;
import com.quaralia.core.util.task.TaskExecutor;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Contact requests to the platform. Each method (matched regardless of case) is the platform
 * request of the same name in lower case, sent with the caller's other params, and answers the
 * reply's custom part. synOrganization also stores the organisation locally and the time of the
 * sync under key_lastSynTime.
 */
public class ServerOperation extends PluginAction {
    /**
     * The matched entry, not the caller's spelling, is what gets lower-cased and what is compared
     * with "synOrganization".
     */
    private static final List<String> METHODS = Arrays.asList("getUserInfo", "getOUAndUserList", "getParentOUList",
            "getContactDetailInfo", "getOUInfo", "searchContactsWithKeyword", "getUserInfoList", "editPersonalInfo",
            "getSecondOuList", "changeSecondOu", "synOrganization");

    private TaskExecutor taskExecutor;

    @Override
    public void invoke(Context context, Map<String, String> params, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(params, callback)) {
            return;
        }
        String method = null;
        // The loop does not break, but the names all differ even when case is ignored, so at most
        // one matches; a missing method param matches none, because equalsIgnoreCase(null) is
        // false.
        for (String m : METHODS) {
            if (m.equalsIgnoreCase(params.get("method"))) {
                method = m;
            }
        }
        // Locale.ENGLISH keeps lower-casing stable in locales such as Turkish, where "I" would
        // otherwise become a dotless i; for example, "getOUInfo" becomes "getouinfo".
        Call<ResponseBody> call = method == null ? null : ContactRequests.post(method.toLowerCase(Locale.ENGLISH), params);
        if (call == null) {
            dataError(callback);
        } else if ("synOrganization".equals(method)) {
            new SimpleRequest(call, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject org) {
                    // The platform's reply is not passed on; the caller hears success only after
                    // saving has finished.
                    saveOrganization(org, callback);
                }

                @Override
                public void onFailure(int code, String msg, JsonObject data) {
                    if (callback != null) {
                        callback.onFailure(code, msg, data);
                    }
                }
            }).call();
        } else {
            new SimpleRequest(call, callback).call();
        }
    }

    private void saveOrganization(final JsonObject org, final ResponseCallback<JsonObject> callback) {
        // Created on first use and shared by later synchronisations on this instance.
        if (taskExecutor == null) {
            taskExecutor = new TaskExecutor();
        }
        taskExecutor.execute(new Callable<JsonObject>() {
            @Override
            public JsonObject call() {
                ContactDbHelper.getInstance().saveOrganization(org);
                // Written after the organisation is saved, so a save that throws leaves the
                // previous sync time in place.
                CacheStore.put("key_lastSynTime", DateUtils.format(new Date(), DateUtils.DEFAULT_PATTERN));
                return new JsonObject();
            }
        }, new TaskCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (callback != null) {
                    callback.onFailure(-1, String.valueOf(t.getMessage()), null);
                }
            }
        });
    }
}
