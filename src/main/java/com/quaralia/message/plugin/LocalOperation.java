/*
 * Answers local-store queries for the message plugin off the calling thread. invoke picks a
 * handler by the "method" param inside a task on a TaskExecutor created on first use, and the
 * task's JsonObject result goes back through the ResponseCallback. The handlers read from the
 * message database or close its connection. An unmatched method name yields null, which the
 * success path passes to checkNotNull instead of responding.
 */
package com.quaralia.message.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.task.TaskExecutor;
import com.quaralia.message.db.MessageDb;
import com.quaralia.message.db.MessageDbConnection;
import com.quaralia.message.bean.MessageBean;
import com.quaralia.plugin.PluginAction;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LocalOperation extends PluginAction {
    public static final String LAST_MSG_METHOD = "getLastMsg";
    public static final String MSG_WITH_TYPEID_METHOD = "getMsgWithTypeid";
    public static final String DISCONNECT_DB_METHOD = "disconnectDb";

    /**
     * Created on the first call whose params pass checkNotNull, then reused for all later calls on
     * this instance.
     */
    private TaskExecutor taskExecutor;
    /**
     * Created before the params check and before any task is submitted, so the handlers running on
     * the executor always find it set; shared by every call.
     */
    private Gson gson;

    @Override
    public void invoke(final Context context, final Map<String, String> params,
                       final ResponseCallback<JsonObject> callback) {
        if (gson == null) {
            gson = new Gson();
        }
        if (checkNotNull(params, callback)) {
            if (taskExecutor == null) {
                taskExecutor = new TaskExecutor();
            }
            taskExecutor.execute(new Callable() {
                @Override
                public Object call() throws Exception {
                    // Method names match case-insensitively; typeid is read for every method, but
                    // only getMsgWithTypeid uses it.
                    String method = params.get("method");

                    String typeid = params.get("typeid");

                    if (LAST_MSG_METHOD.equalsIgnoreCase(method)) {
                        return buildLastMsgs();
                    }
                    else if (MSG_WITH_TYPEID_METHOD.equalsIgnoreCase(method)) {
                        return getMsgByTypeid(typeid);
                    }
                    else if (DISCONNECT_DB_METHOD.equalsIgnoreCase(method)) {
                        return disconnectDb();
                    }
                    return null;
                }
            }, new TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    // A null result casts without error, so a null from an unmatched method or a
                    // missing row still reaches handleResult.
                    handleResult((JsonObject) result);
                }

                public void handleResult(JsonObject result) {
                    // Only a result that passes checkNotNull is sent on; the null case is left to
                    // checkNotNull, which also receives the callback.
                    if (checkNotNull(result, callback)) {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                }

                @Override
                public void onFailed(Throwable t) {
                    if (callback != null) {
                        // Failures reported by the executor are collapsed into code -1 with a
                        // fixed message and no body.
                        callback.onFailure(-1, "调用失败", null);
                    }
                }
            });
        }
    }

    /**
     * Wraps the whole stored list as a JSON array under "infolist", the same shape ServerOperation
     * returns for getLastMsg.
     */
    private JsonObject buildLastMsgs() {
        JsonObject result = new JsonObject();
        List<MessageBean> list = MessageDb.getMessageList();
        result.add("infolist", gson.toJsonTree(list));
        return result;
    }

    /**
     * Returns the stored bean for the typeid as a JSON object, or null when typeid is null or
     * empty or no row is found.
     */
    private JsonObject getMsgByTypeid(String typeid) {
        if (!TextUtils.isEmpty(typeid)) {
            MessageBean lastMsg = MessageDb.getMessageByTypeid(typeid);
            if (lastMsg != null) {
                return gson.toJsonTree(lastMsg).getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Closes the database connection and replies with an empty object so the success path still
     * responds.
     */
    private JsonObject disconnectDb() {
        MessageDbConnection.closeDb();
        return new JsonObject();
    }
}
