/*
 * Dispatches a plugin call to one of the message server endpoints, chosen by the "method" entry in
 * params, and reports the outcome through the ResponseCallback. Each handler checks its own
 * arguments, calls MessageRepository through the default retry transformer, and forwards server
 * errors unchanged with their code, message and body. Several handlers also copy a successful
 * change into the local MessageDb before answering, so later local reads see the same top,
 * no-disturb, enable and delete state. loadLastMsg also rewrites the fetched list and stores it on
 * a background task. Registering and unregistering MQTT push start or stop the service and answer
 * at once with null.
 */
package com.quaralia.message.plugin;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.task.TaskExecutor;
import com.quaralia.message.db.MessageDb;
import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.api.MessageRepository;
import com.quaralia.message.service.MessageMqttService;
import com.quaralia.plugin.PluginAction;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ServerOperation extends PluginAction {
    public static final String LAST_MSG_METHOD = "getLastMsg";
    public static final String DELETE_BY_TYPEID_METHOD = "deleteMsgByTypeId";
    public static final String SET_TOP_METHOD = "setMsgTop";
    public static final String STATUS_METHOD = "getStatus";
    public static final String HISTORY_MSG_METHOD = "getHistoryMsg";
    public static final String ENABLE_AND_TOP_METHOD = "getEnableAndTop";
    public static final String SET_NO_DISTURB_METHOD = "setMsgNoDisturb";
    public static final String DELETE_BY_GUID_METHOD = "deleteMsgByMsgGuid";
    public static final String REGISTER_MQTT_METHOD = "registerMqttPush";
    public static final String UNREGISTER_MQTT_METHOD = "unRegisterMqttPush";
    public static final String ALL_MSG_TYPE_METHOD = "getAllMsgType";
    public static final String HISTORY_BY_STATUS_METHOD = "getHistoryMsgByStatus";
    public static final String SET_STATUS_BY_GUID_METHOD = "setStatusByMessageguid";
    public static final String SET_STATUS_BY_TYPEID_METHOD = "setStatusByTypeid";

    /**
     * Unlike the names above, this one and the three before it are matched case-sensitively in
     * invoke.
     */
    public static final String UPDATE_DEVICE_NUM_METHOD = "updateDeviceNum";

    /**
     * Created on the first use by loadLastMsg and reused for later list refreshes on this
     * instance.
     */
    private TaskExecutor taskExecutor;

    /**
     * Nothing happens unless params passes checkNotNull. The call returns right away and each
     * reply arrives later through the callback, except in the two MQTT branches, which answer
     * before returning.
     */
    @Override
    public void invoke(final Context context, final Map<String, String> params,
                       final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(params, callback)) {
            // Every possible argument is read up front, and each handler checks only the ones it
            // uses, so a null param fails only the methods that need it.
            String method = params.get("method");

            String typeid = params.get("typeid");
            String messageguid = params.get("messageguid");
            String istop = params.get("istop");
            String pageIndex = params.get("currentpageindex");
            String pageSize = params.get("pagesize");
            String isnodisturb = params.get("isnodisturb");
            String status = params.get("status");
            String devicenumber = params.get("devicenumber");
            // Names are compared in order and the first match wins; an unknown or null method
            // falls through to dataError.
            if (LAST_MSG_METHOD.equalsIgnoreCase(method)) {
                loadLastMsg(callback);
            }
            else if (DELETE_BY_TYPEID_METHOD.equalsIgnoreCase(method)) {
                deleteByTypeid(typeid, callback);
            }
            else if (SET_TOP_METHOD.equalsIgnoreCase(method)) {
                setTop(typeid, istop, callback);
            }
            else if (STATUS_METHOD.equalsIgnoreCase(method)) {
                getStatus(messageguid, callback);
            }
            else if (HISTORY_MSG_METHOD.equalsIgnoreCase(method)) {
                loadHistoryMsg(typeid, pageIndex, pageSize, callback);
            }
            else if (ENABLE_AND_TOP_METHOD.equalsIgnoreCase(method)) {
                loadEnableAndTop(typeid, callback);
            }
            else if (SET_NO_DISTURB_METHOD.equalsIgnoreCase(method)) {
                setNoDisturb(typeid, isnodisturb, callback);
            }
            else if (DELETE_BY_GUID_METHOD.equalsIgnoreCase(method)) {
                deleteByMsgGuid(messageguid, callback);
            }
            else if (REGISTER_MQTT_METHOD.equalsIgnoreCase(method)) {
                // No server request is made here; the reply, with a null body, is sent right after
                // asking the service to start.
                MessageMqttService.startMqttService(context);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
            else if (UNREGISTER_MQTT_METHOD.equalsIgnoreCase(method)) {
                MessageMqttService.stopMqttService(context);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
            else if (ALL_MSG_TYPE_METHOD.equalsIgnoreCase(method)) {
                loadAllMsgTypes(callback);
            }
            else if (HISTORY_BY_STATUS_METHOD.equals(method)) {
                loadHistoryByStatus(typeid, pageIndex, pageSize, status, callback);
            }
            else if (SET_STATUS_BY_GUID_METHOD.equals(method)) {
                setStatusByGuid(messageguid, status, callback);
            }
            else if (SET_STATUS_BY_TYPEID_METHOD.equals(method)) {
                setStatusByTypeid(typeid, status, callback);
            }
            else if (UPDATE_DEVICE_NUM_METHOD.equals(method)) {
                updateDeviceNum(devicenumber, callback);
            }
            else {
                // Unrecognised methods are answered through dataError with the same callback.
                dataError(callback);
            }
        }
    }

    /**
     * Fetches the last-message list from the server, stores it locally, and answers with the
     * stored form rather than the raw server reply.
     */
    private void loadLastMsg(final ResponseCallback<JsonObject> callback) {
        // Server errors are forwarded as they come; only a success goes through the local caching
        // below.
        MessageRepository.getLastMsg().compose(RetryTransformers.<JsonObject> defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
            @Override
            protected void onSuccess(JsonObject result) {
                handleResult(result);
            }

            @Override
            protected void onError(int code, String msg, JsonObject result) {
                if (callback != null) {
                    callback.onFailure(code, msg, result);
                }
            }

            // Moves the parsing and database writes onto the shared TaskExecutor; the callback is
            // answered from the task's result.
            protected void handleResult(final JsonObject result) {
                if (taskExecutor == null) {
                    taskExecutor = new TaskExecutor();
                }
                // Caches the received messages locally, keeping the stored isenable where the server omits it
                taskExecutor.execute(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // A null server result skips storage and is returned as is, leaving the
                        // null case to checkNotNull below.
                        if (result != null) {
                            List<MessageBean> list = new ArrayList<>();
                            // If infolist is missing or is not an array, the list stays empty, and
                            // an empty list is still saved and returned; for example {} yields
                            // {"infolist":[]}.
                            if (result.has("infolist") && result.get("infolist").isJsonArray()) {
                                for (JsonElement obj : result.getAsJsonArray("infolist")) {
                                    // Each element must be a JSON object, because the
                                    // has("isenable") check below calls getAsJsonObject on it.
                                    MessageBean msgBean = new Gson().fromJson(obj, MessageBean.class);
                                    // Example: the server sends {typeid:"a"} without isenable and
                                    // the stored row for "a" has isenable 0, so the bean that is
                                    // saved and returned carries 0. With no stored row, the bean
                                    // keeps its parsed value.
                                    if (!obj.getAsJsonObject().has("isenable")) {
                                        MessageBean bean = MessageDb.getMessageByTypeid(msgBean.typeid);
                                        if (bean != null) {
                                            msgBean.isenable = bean.isenable;
                                        }
                                    }
                                    list.add(msgBean);
                                }
                            }
                            // The stored isenable values are read before this save, so the merge
                            // uses the previous local state.
                            MessageDb.saveMessages(list);
                            JsonObject msg = new JsonObject();
                            // The reply is rebuilt from the beans, so any fields of the server
                            // reply outside infolist are dropped.
                            msg.add("infolist", new Gson().toJsonTree(list));
                            return msg;
                        }
                        return result;
                    }
                }, new TaskCallback() {
                    @Override
                    public void onSuccess(Object processed) {
                        // Resolves to the TaskCallback's own handleResult below, not to the
                        // observer's handleResult above.
                        handleResult((JsonObject) processed);
                    }

                    // Only a non-null processed result is sent on; the null case is left to
                    // checkNotNull.
                    public void handleResult(JsonObject processed) {
                        if (checkNotNull(processed, callback)) {
                            if (callback != null) {
                                callback.onResponse(processed);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        // A failure during parsing or storage is reported as a dataError, not as a
                        // server error code.
                        dataError(callback);
                    }
                });
            }
        });
    }

    /**
     * Deletes a whole message type on the server and then removes its local rows. No request is
     * made unless typeid passes checkNotNull.
     */
    private void deleteByTypeid(final String typeid, final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(typeid, callback)) {
            MessageRepository.deleteMsgByTypeId(typeid).compose(RetryTransformers.<JsonObject> defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
                @Override
                protected void onSuccess(JsonObject result) {
                    handleResult(result);
                }

                @Override
                protected void onError(int code, String msg, JsonObject result) {
                    if (callback != null) {
                        callback.onFailure(code, msg, result);
                    }
                }

                protected void handleResult(JsonObject result) {
                    // The local delete runs only after the server succeeds, so a failed request
                    // leaves the local list unchanged.
                    MessageDb.deleteByTypeid(typeid);
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            });
        }
    }

    /**
     * Both typeid and istop must pass checkNotNull; istop is passed as the raw string to both the
     * server and MessageDb.setTop.
     */
    private void setTop(final String typeid, final String istop, final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(typeid, callback) && checkNotNull(istop, callback)) {
            MessageRepository.setMsgTop(typeid, istop).compose(RetryTransformers.<JsonObject> defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
                @Override
                protected void onSuccess(JsonObject result) {
                    handleResult(result);
                }

                @Override
                protected void onError(int code, String msg, JsonObject result) {
                    if (callback != null) {
                        callback.onFailure(code, msg, result);
                    }
                }

                // MessageDb is updated only when the server succeeds, which keeps the local top
                // flag in step with the server.
                protected void handleResult(JsonObject result) {
                    MessageDb.setTop(typeid, istop);
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            });
        }
    }

    /**
     * Reads the status of one message by guid and relays the server reply untouched; nothing is
     * cached locally.
     */
    private void getStatus(final String messageguid, final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(messageguid, callback)) {
            MessageRepository.getStatus(messageguid).compose(RetryTransformers.<JsonObject> defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
                @Override
                protected void onSuccess(JsonObject result) {
                    handleResult(result);
                }

                @Override
                protected void onError(int code, String msg, JsonObject result) {
                    if (callback != null) {
                        callback.onFailure(code, msg, result);
                    }
                }

                protected void handleResult(JsonObject result) {
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            });
        }
    }

    /**
     * Pages through a type's history; both page values must parse to 1 or more, and the reply is
     * passed through unchanged.
     */
    private void loadHistoryMsg(final String typeid, final String inPageIndex, final String inPageSize,
                                final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(typeid, callback) && checkNotNull(inPageIndex, callback) && checkNotNull(inPageSize, callback)) {
            // Parsed with 0 as the fallback value, which the range check below rejects.
            final int pageSize = NumberUtil.parseInt(inPageSize, 0);
            final int pageIndex = NumberUtil.parseInt(inPageIndex, 0);
            // Example: currentpageindex "0" and pagesize "20" give pageIndex 0, so no request is
            // sent and dataError answers instead.
            if (pageIndex >= 1 && pageSize >= 1) {
                MessageRepository.getHistoryMsg(typeid, pageIndex, pageSize).compose(RetryTransformers.<JsonObject> defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
                    @Override
                    protected void onSuccess(JsonObject result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(int code, String msg, JsonObject result) {
                        if (callback != null) {
                            callback.onFailure(code, msg, result);
                        }
                    }

                    protected void handleResult(JsonObject result) {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                });
            }
            else {
                dataError(callback);
            }
        }
    }

    /**
     * Fetches the top and enable flags for one type, stores them locally, and answers with only
     * the info object, not the full reply.
     */
    private void loadEnableAndTop(final String typeid, final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(typeid, callback)) {
            MessageRepository.getEnableAndTop(typeid).compose(RetryTransformers.<JsonObject> defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
                @Override
                protected void onSuccess(JsonObject result) {
                    handleResult(result);
                }

                @Override
                protected void onError(int code, String msg, JsonObject result) {
                    if (callback != null) {
                        callback.onFailure(code, msg, result);
                    }
                }

                protected void handleResult(JsonObject result) {
                    // If info is absent or is not an object, nothing is stored and the callback
                    // receives null.
                    JsonElement infoElement = result.get("info");
                    JsonObject info = infoElement != null && infoElement.isJsonObject() ? infoElement.getAsJsonObject() : null;
                    MessageBean messageBean = new MessageBean();
                    if (info != null) {
                        // Both values are read into a throwaway bean and then written together in
                        // one MessageDb call.
                        messageBean.istop = info.get("istop").getAsInt();
                        messageBean.isenable = info.get("isenable").getAsInt();
                        MessageDb.setTopAndEnable(typeid, messageBean.istop, messageBean.isenable);
                    }
                    // Responds even when info is null, so the caller sees a success with a null
                    // body.
                    if (callback != null) {
                        callback.onResponse(info);
                    }
                }
            });
        }
    }

    /**
     * Only typeid is checked; isnodisturb may be null and is forwarded as is to the server and to
     * MessageDb.setNoDisturb.
     */
    private void setNoDisturb(final String typeid, final String isnodisturb,
                              final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(typeid, callback)) {
            MessageRepository.setMsgNoDisturb(typeid, isnodisturb).compose(RetryTransformers.<JsonObject> defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
                @Override
                protected void onSuccess(JsonObject result) {
                    handleResult(result);
                }

                @Override
                protected void onError(int code, String msg, JsonObject result) {
                    if (callback != null) {
                        callback.onFailure(code, msg, result);
                    }
                }

                protected void handleResult(JsonObject result) {
                    // The local setting changes only after the server accepts it.
                    MessageDb.setNoDisturb(typeid, isnodisturb);
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            });
        }
    }

    /**
     * Deletes a single message by guid, wrapped in a one-element array for the repository; the
     * local database is not touched here.
     */
    private void deleteByMsgGuid(final String messageguid, final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(messageguid, callback)) {
            MessageRepository.deleteMsgByMsgGuid(new String[]{messageguid}).compose(RetryTransformers.<JsonObject> defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
                @Override
                protected void onSuccess(JsonObject result) {
                    handleResult(result);
                }

                @Override
                protected void onError(int code, String msg, JsonObject result) {
                    if (callback != null) {
                        callback.onFailure(code, msg, result);
                    }
                }

                protected void handleResult(JsonObject result) {
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            });
        }
    }

    /**
     * Lists the message types from the server, with no arguments and no local caching.
     */
    private void loadAllMsgTypes(final ResponseCallback<JsonObject> callback) {
        MessageRepository.getAllMsgType().compose(RetryTransformers.<JsonObject> defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
            @Override
            protected void onSuccess(JsonObject result) {
                handleResult(result);
            }

            @Override
            protected void onError(int code, String msg, JsonObject result) {
                if (callback != null) {
                    callback.onFailure(code, msg, result);
                }
            }

            protected void handleResult(JsonObject result) {
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        });
    }

    /**
     * Uses the same paging rules as loadHistoryMsg plus a status filter; the reply is passed
     * through unchanged.
     */
    private void loadHistoryByStatus(final String typeid, final String inPageIndex, final String inPageSize,
                                     final String inStatus, final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(typeid, callback) && checkNotNull(inPageIndex, callback) && checkNotNull(inPageSize, callback)) {
            final int pageSize = NumberUtil.parseInt(inPageSize, 0);
            final int pageIndex = NumberUtil.parseInt(inPageIndex, 0);
            // status is not null-checked, and its fallback value is 1.
            final int status = NumberUtil.parseInt(inStatus, 1);
            if (pageIndex >= 1 && pageSize >= 1) {
                MessageRepository.getHistoryMsgByStatus(typeid, pageIndex, pageSize, status).compose(RetryTransformers.<JsonObject> defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
                    @Override
                    protected void onSuccess(JsonObject result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(int code, String msg, JsonObject result) {
                        if (callback != null) {
                            callback.onFailure(code, msg, result);
                        }
                    }

                    protected void handleResult(JsonObject result) {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                });
            }
            else {
                dataError(callback);
            }
        }
    }

    /**
     * Sends a status change for one message guid; inStatus is not null-checked, and its fallback
     * value is 1.
     */
    private void setStatusByGuid(final String messageguid, final String inStatus,
                                 final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(messageguid, callback)) {
            final int status = NumberUtil.parseInt(inStatus, 1);
            MessageRepository.setStatusByMessageguid(messageguid, status).compose(RetryTransformers.<JsonObject> defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
                @Override
                protected void onSuccess(JsonObject result) {
                    handleResult(result);
                }

                @Override
                protected void onError(int code, String msg, JsonObject result) {
                    if (callback != null) {
                        callback.onFailure(code, msg, result);
                    }
                }

                protected void handleResult(JsonObject result) {
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            });
        }
    }

    /**
     * Sends a status change for a typeid and relays the server reply; inStatus is not
     * null-checked, and its fallback value is 1.
     */
    private void setStatusByTypeid(final String typeid, final String inStatus,
                                   final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(typeid, callback)) {
            final int status = NumberUtil.parseInt(inStatus, 1);
            MessageRepository.setStatusByTypeid(typeid, status).compose(RetryTransformers.<JsonObject> defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
                @Override
                protected void onSuccess(JsonObject result) {
                    handleResult(result);
                }

                @Override
                protected void onError(int code, String msg, JsonObject result) {
                    if (callback != null) {
                        callback.onFailure(code, msg, result);
                    }
                }

                protected void handleResult(JsonObject result) {
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            });
        }
    }

    /**
     * Sends the device number to the server and relays its reply; no local state changes.
     */
    private void updateDeviceNum(String devicenumber, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(devicenumber, callback)) {
            MessageRepository.updateDeviceNum(devicenumber).compose(RetryTransformers.<JsonObject> defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
                @Override
                protected void onSuccess(JsonObject result) {
                    handleResult(result);
                }

                @Override
                protected void onError(int code, String msg, JsonObject result) {
                    if (callback != null) {
                        callback.onFailure(code, msg, result);
                    }
                }

                protected void handleResult(JsonObject result) {
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            });
        }
    }
}
