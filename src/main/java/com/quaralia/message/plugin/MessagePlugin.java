/*
 * Routes plugin calls named by the "method" parameter to message operations. Each handler checks
 * its arguments, builds a Retrofit Call from MessageApi and runs it through SimpleRequest. The
 * handler either passes the caller's callback straight through, or wraps it so MessageDb is
 * updated before the caller hears back. The last-message fetch also moves parsing and a merge with
 * cached enable flags onto a TaskExecutor, then saves the merged list. MQTT registration starts or
 * stops MessageMqttService and answers null at once. The reusable last-message Call and the lazily
 * made executor are kept across calls.
 */
package com.quaralia.message.plugin;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.task.TaskExecutor;
import com.quaralia.message.api.MessageApi;
import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.db.MessageDb;
import com.quaralia.message.service.MessageMqttService;
import com.quaralia.plugin.PluginAction;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MessagePlugin extends PluginAction {
    // ================constants====================
    public static final String GET_LAST_MSG = "getLastMsg";
    public static final String DELETE_MSG_BY_TYPE_ID = "deleteMsgByTypeId";
    public static final String SET_MSG_TOP = "setMsgTop";
    public static final String GET_STATUS = "getStatus";
    public static final String GET_HISTORY_MSG = "getHistoryMsg";
    public static final String GET_ENABLE_AND_TOP = "getEnableAndTop";
    public static final String SET_MSG_NO_DISTURB = "setMsgNoDisturb";
    public static final String DELETE_MSG_BY_MSG_GUID = "deleteMsgByMsgGuid";
    public static final String REGISTER_MQTT_PUSH = "registerMqttPush";
    public static final String UN_REGISTER_MQTT_PUSH = "unRegisterMqttPush";
    public static final String GET_ALL_MSG_TYPE = "getAllMsgType";
    public static final String GET_HISTORY_MSG_BY_STATUS = "getHistoryMsgByStatus";
    public static final String SET_STATUS_BY_MESSAGEGUID = "setStatusByMessageguid";
    public static final String SET_STATUS_BY_TYPEID = "setStatusByTypeid";
    public static final String UPDATE_DEVICE_NUM ="updateDeviceNum";
    // =============variables================
    private Call<ResponseBody> lastMsgCall;
    private Call<ResponseBody> requestCall;
    /**
     * Created on the first successful last-message response and kept for later ones.
     */
    private TaskExecutor taskRunner;

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        // When checkNotNull returns false for params, no handler is dispatched.
        if (!checkNotNull(params, callback))
            return;
        // Every parameter is read up front though each handler uses only some; a key absent from
        // params simply yields null here.
        String methodName = params.get("method");
        String typeId = params.get("typeid");
        String messageGuid = params.get("messageguid");
        String isTop = params.get("istop");
        String currentpageindex = params.get("currentpageindex");
        String pagesize = params.get("pagesize");
        String isnodisturb = params.get("isnodisturb");
        String status = params.get("status");
        String devicenumber = params.get("devicenumber");

        if (GET_LAST_MSG.equalsIgnoreCase(methodName)) {
            loadLastMsg(context, callback);
        } else if (DELETE_MSG_BY_TYPE_ID.equalsIgnoreCase(methodName)) {
            deleteMsgByTypeId(context, typeId, callback);
        } else if (SET_MSG_TOP.equalsIgnoreCase(methodName)) {
            setMsgTop(context, typeId, isTop, callback);
        } else if (GET_STATUS.equalsIgnoreCase(methodName)) {
            getStatus(context, messageGuid, callback);
        } else if (GET_HISTORY_MSG.equalsIgnoreCase(methodName)) {
            getHistoryMsg(context, typeId, currentpageindex, pagesize, callback);
        } else if (GET_ENABLE_AND_TOP.equalsIgnoreCase(methodName)) {
            getEnableAndTop(context, typeId, callback);
        } else if (SET_MSG_NO_DISTURB.equalsIgnoreCase(methodName)) {
            setMsgNoDisturb(context, typeId, isnodisturb, callback);
        } else if (DELETE_MSG_BY_MSG_GUID.equalsIgnoreCase(methodName)) {
            deleteMsgByMsgGuid(context, messageGuid, callback);
        } else if (REGISTER_MQTT_PUSH.equalsIgnoreCase(methodName)) {
            // The callback gets null at once, before the service has connected, so it learns
            // nothing about whether the connection succeeds.
            MessageMqttService.startMqttService(context);
            if (callback != null) {
                callback.onResponse(null);
            }
        } else if (UN_REGISTER_MQTT_PUSH.equalsIgnoreCase(methodName)) {
            MessageMqttService.stopMqttService(context);
            if (callback != null) {
                callback.onResponse(null);
            }
        } else if (GET_ALL_MSG_TYPE.equalsIgnoreCase(methodName)) {
            getAllMsgType(context, callback);
        } else if (GET_HISTORY_MSG_BY_STATUS.equals(methodName)) {
            getHistoryMsgByStatus(context, typeId, currentpageindex, pagesize, status, callback);
        } else if (SET_STATUS_BY_MESSAGEGUID.equals(methodName)) {
            setStatusByMessageguid(context, messageGuid, status, callback);
        } else if (SET_STATUS_BY_TYPEID.equals(methodName)) {
            setStatusByTypeid(context, typeId, status, callback);
        }else if(UPDATE_DEVICE_NUM.equals(methodName)){
            updateDeviceNum(devicenumber,callback);
        } else {
            // Any unknown method name, or a missing "method" key, ends here.
            dataError(callback);
        }

    }

    /**
     * Fetches the latest message of each type and fills a missing isenable from the cached row
     * with the same typeid. It then saves the list and returns it as {"infolist": [...]}.
     * SimpleRequest delivers the raw JSON, the TaskExecutor does the parsing and database work,
     * and TaskCallback hands the rebuilt object to callback.
     */
    private void loadLastMsg(Context context, ResponseCallback<JsonObject> callback) {
        if (lastMsgCall == null) {
            lastMsgCall = MessageApi.getLastMsg();
        } else {
            // An executed Call cannot run again, so a fresh copy of the same request replaces it;
            // a Call that has not yet run is reused as is.
            if (lastMsgCall.isExecuted())
                lastMsgCall = lastMsgCall.clone();
        }
        if (!checkNotNull(lastMsgCall, callback))
            return;

        SimpleRequest request = new SimpleRequest(context, lastMsgCall,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject object) {
                        handleResult(object);
                    }

                    public void handleResult(JsonObject object) {
                        if (taskRunner == null) {
                            taskRunner = new TaskExecutor();
                        }
                        // Merge the cached enable flag into each message off the main thread and store the list
                        taskRunner.execute(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // A null response skips the database step and is handed on, where
                                // the null check in the success handler stops it.
                                if (object != null) {
                                    List<MessageBean> list = new ArrayList<>();
                                    // Without an infolist array the list stays empty, and
                                    // saveMessages is still called with that empty list.
                                    if (object.get("infolist") != null && object.get("infolist").isJsonArray()) {
                                        JsonArray array = object.getAsJsonArray("infolist");
                                        for (JsonElement json : array) {
                                            MessageBean bean = new Gson().fromJson(json, MessageBean.class);
                                            // The cached value is used only when the server omits
                                            // isenable. An item {typeid:"a"} with a cached row for
                                            // "a" whose isenable is 0 leaves with 0, while an item
                                            // that carries isenable keeps the server's value; with
                                            // no cached row the bean keeps what Gson set.
                                            if (!json.getAsJsonObject().has("isenable")) {
                                                MessageBean cacheBean = MessageDb.getMessageByTypeid(bean.typeid);
                                                if (cacheBean != null) {
                                                    bean.isenable = cacheBean.isenable;
                                                }

                                            }
                                            list.add(bean);
                                        }
                                    }
                                    MessageDb.saveMessages(list);
                                    JsonObject jo = new JsonObject();
                                    // The result is rebuilt from the beans alone, so any other
                                    // top-level fields of the server response are not passed to
                                    // callback.
                                    jo.add("infolist", new Gson().toJsonTree(list));
                                    return jo;
                                } else {
                                    return object;
                                }
                            }
                        }, new TaskCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                handleResult((JsonObject) o);
                            }

                            public void handleResult(final JsonObject object) {
                                if (!checkNotNull(object, callback))
                                    return;
                                if (callback != null) {
                                    callback.onResponse(object);
                                }
                            }

                            // An exception in the background step ends here and is reported to
                            // callback through dataError.
                            @Override
                            public void onFailed(Throwable e) {
                                dataError(callback);
                            }
                        });

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, JsonObject errorData) {
                        if (callback != null) {
                            callback.onFailure(errorCode, errorMessage, errorData);
                        }
                    }
                });
        request.call();
    }

    /**
     * Asks the server to delete every message of a type. The local rows for that typeid are
     * removed only after the server call succeeds.
     */
    private void deleteMsgByTypeId(Context context, final String typeId, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(typeId, callback))
            return;
        Call<ResponseBody> call = MessageApi.deleteMsgByTypeId(typeId);
        if (!checkNotNull(call, callback))
            return;
        SimpleRequest request = new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                handleResult(object);

            }
            public void handleResult(JsonObject object) {
                // Runs only on success, so a failed request leaves the local cache unchanged.
                MessageDb.deleteByTypeid(typeId);
                if (callback != null) {
                    callback.onResponse(object);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage, errorData);
                }
            }
        });
        request.call();
    }

    /**
     * Both typeId and isTop are required; once the server accepts the change, the same isTop
     * string is written to MessageDb.
     */
    private void setMsgTop(Context context, final String typeId, final String isTop, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(typeId, callback))
            return;
        if (!checkNotNull(isTop, callback))
            return;
        Call<ResponseBody> call = MessageApi.setMsgTop(typeId, isTop);
        if (!checkNotNull(call, callback))
            return;
        SimpleRequest request = new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                handleResult(object);
            }

            public void handleResult(JsonObject object) {
                MessageDb.setTop(typeId, isTop);
                if (callback != null) {
                    callback.onResponse(object);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage, errorData);
                }
            }
        });
        request.call();
    }

    /**
     * The server's answer goes to callback unchanged, with no local cache update.
     */
    private void getStatus(Context context, final String messageguid, ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(messageguid, callback))
            return;
        Call<ResponseBody> call = MessageApi.getStatus(messageguid);
        if (!checkNotNull(call, callback))
            return;
        SimpleRequest request = new SimpleRequest(context, call, callback);
        request.call();
    }

    private void getHistoryMsg(Context context, final String typeId, final String currentpageindex, final String pagesize,
                               final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(typeId, callback))
            return;
        if (!checkNotNull(currentpageindex, callback))
            return;
        if (!checkNotNull(pagesize, callback))
            return;
        // Page values are parsed with fallback 0 and must both be 1 or more. For example, pagesize
        // "20" with currentpageindex "0" or "abc" gives index 0, which fails the check below and
        // reports dataError without sending a request.
        int mPageSize = NumberUtil.parseInt(pagesize, 0);
        int mCurrentPageIndex = NumberUtil.parseInt(currentpageindex, 0);
        if (mCurrentPageIndex < 1 || mPageSize < 1) {
            dataError(callback);
            return;
        }
        Call<ResponseBody> call = MessageApi.getHistoryMsg(typeId, mCurrentPageIndex, mPageSize);
        if (!checkNotNull(call, callback))
            return;
        SimpleRequest request = new SimpleRequest(context, call, callback);
        request.call();
    }

    /**
     * Reads the server's istop and isenable for a type and stores both in MessageDb. Only the
     * inner info object is passed on, not the whole response.
     */
    private void getEnableAndTop(Context context, final String typeId, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(typeId, callback))
            return;
        Call<ResponseBody> call = MessageApi.getEnableAndTop(typeId);
        if (!checkNotNull(call, callback))
            return;

        SimpleRequest request = new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                handleResult(object);
            }

            public void handleResult(JsonObject object) {
                JsonElement infoElement = object.get("info");
                // If info is missing or is not an object, nothing is cached and callback receives
                // null.
                JsonObject infoObject = infoElement != null && infoElement.isJsonObject()
                        ? infoElement.getAsJsonObject() : null;
                MessageBean bean = new MessageBean();
                if (infoObject != null) {
                    // Both fields are read as ints; {"info":{"istop":1,"isenable":0}} stores top 1
                    // and enable 0 for typeId.
                    bean.istop = infoObject.get("istop").getAsInt();
                    bean.isenable = infoObject.get("isenable").getAsInt();
                    MessageDb.setTopAndEnable(typeId, bean.istop, bean.isenable);
                }
                if (callback != null) {
                    callback.onResponse(infoObject);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage, errorData);
                }
            }
        });
        request.call();
    }

    /**
     * Only typeId is checked. On success, isnodisturb is sent to MessageDb exactly as it came in.
     */
    private void setMsgNoDisturb(Context context, final String typeId, final String isnodisturb, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(typeId, callback))
            return;
        final Call<ResponseBody> call = MessageApi.setMsgNoDisturb(typeId, isnodisturb);
        if (!checkNotNull(call, callback))
            return;
        SimpleRequest request = new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                handleResult(object);
            }

            public void handleResult(JsonObject object) {
                MessageDb.setNoDisturb(typeId, isnodisturb);
                if (callback != null) {
                    callback.onResponse(object);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage, errorData);
                }
            }
        });
        request.call();


    }

    /**
     * The single guid is wrapped in a one-element array for the API; unlike deleteMsgByTypeId, no
     * local rows are removed.
     */
    private void deleteMsgByMsgGuid(Context context, final String messageguid, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(messageguid, callback))
            return;
        Call<ResponseBody> call = MessageApi.deleteMsgByMsgGuid(new String[]{messageguid});
        if (!checkNotNull(call, callback))
            return;
        SimpleRequest request = new SimpleRequest(context, call, callback);
        request.call();
    }

    /**
     * Takes no parameters; the server's list of message types goes to callback unchanged.
     */
    private void getAllMsgType(Context context, ResponseCallback<JsonObject> callback) {
        Call<ResponseBody> call = MessageApi.getAllMsgType();
        if (!checkNotNull(call, callback))
            return;
        SimpleRequest request = new SimpleRequest(context, call, callback);
        request.call();
    }

    private void getHistoryMsgByStatus(Context context, String typeId, String currentpageindex,
                                       String pagesize, String status, ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(typeId, callback))
            return;
        if (!checkNotNull(currentpageindex, callback))
            return;
        if (!checkNotNull(pagesize, callback))
            return;
        int mPageSize = NumberUtil.parseInt(pagesize, 0);
        int mCurrentPageIndex = NumberUtil.parseInt(currentpageindex, 0);
        // A missing or unparsable status becomes 1, while the page values still fail unless both
        // are 1 or more.
        int mStatus = NumberUtil.parseInt(status, 1);
        if (mCurrentPageIndex < 1 || mPageSize < 1) {
            dataError(callback);
            return;
        }
        Call<ResponseBody> call = MessageApi.getHistoryMsgByStatus(typeId, mCurrentPageIndex, mPageSize, mStatus);
        if (!checkNotNull(call, callback))
            return;
        SimpleRequest request = new SimpleRequest(context, call, callback);
        request.call();
    }

    private void setStatusByMessageguid(Context context, String messageGuid, String status, ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(messageGuid, callback))
            return;
        // status falls back to 1 when absent or unparsable; the local cache is not touched.
        int mStatus = NumberUtil.parseInt(status, 1);
        Call<ResponseBody> call = MessageApi.setStatusByMessageguid(messageGuid, mStatus);
        if (!checkNotNull(call, callback))
            return;
        SimpleRequest request = new SimpleRequest(context, call, callback);
        request.call();
    }

    private void setStatusByTypeid(Context context, String typeId, String status, ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(typeId, callback))
            return;
        int mStatus = NumberUtil.parseInt(status, 1);
        // Same status fallback of 1, applied to every message of the type on the server side.
        Call<ResponseBody> call = MessageApi.setStatusByTypeid(typeId, mStatus);
        if (!checkNotNull(call, callback))
            return;
        SimpleRequest request = new SimpleRequest(context, call, callback);
        request.call();
    }

    /**
     * This handler receives no Context, so its SimpleRequest is built from the Call and callback
     * alone.
     */
    private void updateDeviceNum(String deviceNumber, ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(deviceNumber, callback))
            return;
        Call<ResponseBody> call = MessageApi.updateDeviceNum(deviceNumber);
        if (!checkNotNull(call, callback))
            return;
        SimpleRequest request = new SimpleRequest(call, callback);
        request.call();
    }
}
